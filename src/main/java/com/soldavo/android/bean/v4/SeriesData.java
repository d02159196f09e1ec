/*
 * Plain holder for a series: a nullable boxed id, a name, a favorited flag that defaults to false,
 * and a list of TitleListItem entries. Getters and setters store and return values directly with
 * no copying or checks.
 */
package com.soldavo.android.bean.v4;

import java.util.List;

public final class SeriesData
{
    private Long seriesId;
    private String seriesName;
    private boolean favorited;
    private List<TitleListItem> titles;

    public final Long getSeriesId()
    {
        return seriesId;
    }

    public final void setSeriesId(Long seriesId)
    {
        this.seriesId = seriesId;
    }

    public final String getSeriesName()
    {
        return seriesName;
    }

    public final void setSeriesName(String seriesName)
    {
        this.seriesName = seriesName;
    }

    public final boolean isFavorited()
    {
        return favorited;
    }

    public final void setFavorited(boolean favorited)
    {
        this.favorited = favorited;
    }

    public final List<TitleListItem> getTitles()
    {
        return titles;
    }

    public final void setTitles(List<TitleListItem> titles)
    {
        this.titles = titles;
    }
}

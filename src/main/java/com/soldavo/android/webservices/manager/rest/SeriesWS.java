/*
 * Declares series calls: fetching a series by ID, looking up a series ID from a license ID, and
 * listing the series' titles.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.Series;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

import java.util.List;

public interface SeriesWS
{
    ServerResponse<Series> getSeries(Long seriesId);

    ServerResponse<Long> getSeriesIdFromLicenseId(Long licenseId);

    ServerResponse<List<TitleListItem>> getTitlesForSeries(Long seriesId);
}

/*
 * A serializable holder with plain accessors and no logic, whose seriesId is a boxed Long, so it
 * is null until set and must be checked before unboxing.
 */
package com.soldavo.android.bean.v4;

import com.soldavo.android.bean.KindName;

import java.io.Serializable;

/**
 * A series in the patron's favorites: series id, name, thumbnail URL, kind and the text that
 * accessibility services read for its card.
 */
public class FavoriteSeries implements Serializable {
    private Long seriesId;
    private String name;
    private String thumbnail;
    /**
     * The field is not transient, so serializing this object succeeds only if the KindName it
     * holds is serializable too.
     */
    private KindName kindName;
    private String accessibilityContentDescription;

    public Long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(Long seriesId) {
        this.seriesId = seriesId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public KindName getKindName() {
        return kindName;
    }

    public void setKindName(KindName kindName) {
        this.kindName = kindName;
    }

    /**
     * Returned as stored; nothing builds it from the name or the kind.
     */
    public String getAccessibilityContentDescription() {
        return accessibilityContentDescription;
    }

    public void setAccessibilityContentDescription(String accessibilityContentDescription) {
        this.accessibilityContentDescription = accessibilityContentDescription;
    }
}

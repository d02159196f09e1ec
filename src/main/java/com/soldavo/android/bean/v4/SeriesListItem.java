/*
 * Serializable, mutable series entry. seriesId is a boxed Long that may stay null, and serializing
 * succeeds only if every object it references is serializable.
 */
package com.soldavo.android.bean.v4;

import com.soldavo.android.bean.KindName;

import java.io.Serializable;

public final class SeriesListItem implements Serializable {
    public String accessibilityContentDescription;
    public String carouselItemId;
    public KindName kindName;
    public String name;
    public Long seriesId;
    public String thumbnail;
}

/*
 * Serializable, mutable series entry with id, name, kind, thumbnail, carousel id and accessibility
 * description; seriesId is a boxed Long and may be null.
 */
package o.com.soldavo.android.bean.v4;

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

/*
 * Serializable base for title list rows, holding display text, ids, kind, license type, overlay
 * and thumbnail as public mutable fields; the borrowed, home-borrowed and history items extend it.
 * The id and kindId fields are boxed Longs and may be null.
 */
package com.soldavo.android.bean.v4;

import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.LicenseType;

import java.io.Serializable;

public class TitleListItem implements Serializable {
    public String accessibilityContentDescription;
    public String availabilityText;
    public String carouselItemId;
    public boolean demo;
    public Long id;
    public Long kindId;
    public KindName kindName;
    public LicenseType licenseType;
    public Overlay overlay;
    public String pa;
    public String releaseDate;
    public String subtitle;
    public String thumbnail;
    public String title;

    /**
     * This is the class's only setter; every other field is assigned directly.
     */
    public void setAccessibilityContentDescription(String accessibilityContentDescription) {
        this.accessibilityContentDescription = accessibilityContentDescription;
    }
}

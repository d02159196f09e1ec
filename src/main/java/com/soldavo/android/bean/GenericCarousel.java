/*
 * Immutable carousel value made of an optional id and label, a BrowseMoreType, a titles list and a
 * LicenseType, with equals, hashCode and toString over all five.
 */
package com.soldavo.android.bean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class GenericCarousel {
    public final String carouselId;
    public final LicenseType licenseType;
    public final String label;
    public final List titles;
    public final BrowseMoreType type;

    /**
     * Shorthand that fills licenseType with LicenseType.NONE.
     */
    public GenericCarousel(String carouselId, String label, BrowseMoreType type, List titles) {
        this(carouselId, label, type, titles, LicenseType.NONE);
    }

    /**
     * type, titles and licenseType must be non-null or the check throws before any field is set;
     * carouselId and label are stored unchecked.
     */
    public GenericCarousel(String carouselId, String label, BrowseMoreType type, List titles, LicenseType licenseType) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(titles, "titles");
        Intrinsics.checkNotNullParameter(licenseType, "licenseType");
        this.carouselId = carouselId;
        this.label = label;
        this.type = type;
        this.titles = titles;
        this.licenseType = licenseType;
    }

    /**
     * Strings and titles compare by equals, with two nulls counting as equal; the two enums
     * compare by identity.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GenericCarousel)) {
            return false;
        }
        GenericCarousel genericCarousel = (GenericCarousel) other;
        if (!Intrinsics.areEqual(this.carouselId, genericCarousel.carouselId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, genericCarousel.label)) {
            return false;
        }
        if (this.type != genericCarousel.type) {
            return false;
        }
        if (!Intrinsics.areEqual(this.titles, genericCarousel.titles)) {
            return false;
        }
        if (this.licenseType != genericCarousel.licenseType) {
            return false;
        }
        return true;
    }

    /**
     * Example: carouselId null, label 2, type 3, titles 4 and licenseType 5 give
     * (((0*31+2)*31+3)*31+4)*31+5 = 62594.
     */
    public final int hashCode() {
        // A null carouselId hashes as 0. The fields are folded in the same order that equals
        // compares them.
        return this.licenseType.hashCode() + ((this.type.hashCode() + ((this.carouselId == null ? 0 : this.carouselId.hashCode()) * 31 + this.label.hashCode()) * 31) * 31 + this.titles.hashCode()) * 31;
    }

    /**
     * A null carouselId or label prints as "null" through string concatenation.
     */
    public final String toString() {
        return "GenericCarousel(carouselId=" + this.carouselId + ", label=" + this.label + ", type=" + this.type + ", titles=" + this.titles + ", licenseType=" + this.licenseType + ")";
    }
}

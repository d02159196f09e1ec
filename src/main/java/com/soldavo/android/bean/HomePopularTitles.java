/*
 * Immutable value for a popular-titles carousel: a Kind, a LicenseType, a titles list, an optional
 * carouselId and an algorithm string, with field-wise equals, hashCode and toString.
 */
package com.soldavo.android.bean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class HomePopularTitles {
    public final String algorithm;
    public final String carouselId;
    public final Kind kind;
    public final LicenseType licenseType;
    public final List titles;

    /**
     * Every argument except carouselId is null-checked in order, so the first null one throws
     * before any field is assigned.
     */
    public HomePopularTitles(Kind kind, LicenseType licenseType, List titles, String carouselId, String algorithm) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        Intrinsics.checkNotNullParameter(licenseType, "licenseType");
        Intrinsics.checkNotNullParameter(titles, "titles");
        Intrinsics.checkNotNullParameter(algorithm, "algorithm");
        this.kind = kind;
        this.licenseType = licenseType;
        this.titles = titles;
        this.carouselId = carouselId;
        this.algorithm = algorithm;
    }

    /**
     * kind is compared by equals and licenseType by identity; titles, carouselId and algorithm are
     * compared by equals, with two null carouselIds counting as equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HomePopularTitles)) {
            return false;
        }
        HomePopularTitles homePopularTitles = (HomePopularTitles) other;
        if (!Intrinsics.areEqual(this.kind, homePopularTitles.kind)) {
            return false;
        }
        if (this.licenseType != homePopularTitles.licenseType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.titles, homePopularTitles.titles)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.carouselId, homePopularTitles.carouselId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.algorithm, homePopularTitles.algorithm)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds kind, licenseType, titles, carouselId (0 when null) and algorithm with multiplier
        // 31; e.g. hashes 1, 2, 3, null and 4 give (((1*31+2)*31+3)*31+0)*31+4 = 985990.
        return this.algorithm.hashCode() + (((this.licenseType.hashCode() + (this.kind.hashCode() * 31)) * 31 + this.titles.hashCode()) * 31 + (this.carouselId == null ? 0 : this.carouselId.hashCode())) * 31;
    }

    /**
     * Fields print in the order the constructor takes them, with a null carouselId shown as
     * "null".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("HomePopularTitles(kind=");
        sb.append(this.kind);
        sb.append(", licenseType=");
        sb.append(this.licenseType);
        sb.append(", titles=");
        sb.append(this.titles);
        sb.append(", carouselId=");
        sb.append(this.carouselId);
        sb.append(", algorithm=");
        return sb.append(this.algorithm).append(')').toString();
    }
}

package com.soldavo.android.bean;

import bo.app.r1$$ExternalSyntheticOutline0;

import java.util.List;

import kotlin.ResultKt$$ExternalSyntheticOutline0;

import okio.Utf8;

/**
 * Titles for one Kind and LicenseType, with their carousel and algorithm. Equality covers all five
 * fields.
 */
public final class HomePopularTitles {
    public final String algorithm;
    public final String carouselId;
    public final Kind kind;
    public final LicenseType licenseType;
    public final List titles;

    /**
     * carouselId is the only argument not passed to checkNotNullParameter, so it may be null.
     */
    public HomePopularTitles(Kind kind, LicenseType licenseType, List titles, String carouselId, String algorithm) {
        Utf8.checkNotNullParameter("kind", kind);
        Utf8.checkNotNullParameter("licenseType", licenseType);
        Utf8.checkNotNullParameter("titles", titles);
        Utf8.checkNotNullParameter("algorithm", algorithm);
        this.kind = kind;
        this.licenseType = licenseType;
        this.titles = titles;
        this.carouselId = carouselId;
        this.algorithm = algorithm;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HomePopularTitles)) {
            return false;
        }
        HomePopularTitles homePopularTitles = (HomePopularTitles) other;
        // kind is compared with areEqual, while licenseType, an enum, is compared by reference
        // below.
        if (!Utf8.areEqual(this.kind, homePopularTitles.kind)) {
            return false;
        }
        if (this.licenseType != homePopularTitles.licenseType) {
            return false;
        }
        if (!Utf8.areEqual(this.titles, homePopularTitles.titles)) {
            return false;
        }
        if (!Utf8.areEqual(this.carouselId, homePopularTitles.carouselId)) {
            return false;
        }
        if (!Utf8.areEqual(this.algorithm, homePopularTitles.algorithm)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds kind, licenseType, titles, carouselId and algorithm in the same order equals
        // checks them. Keep both methods in step when adding a field.
        return this.algorithm.hashCode() + ResultKt$$ExternalSyntheticOutline0.m(this.carouselId, ResultKt$$ExternalSyntheticOutline0.m(this.titles, (this.licenseType.hashCode() + (this.kind.hashCode() * 31)) * 31, 31), 31);
    }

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
        return r1$$ExternalSyntheticOutline0.m(sb, this.algorithm, ')');
    }
}

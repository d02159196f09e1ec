/*
 * Immutable value pairing a trending titles list with an optional carouselId, compared, hashed and
 * printed on both.
 */
package com.soldavo.android.bean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TrendingTitles {
    public final String carouselId;
    public final List titles;

    /**
     * titles must be non-null or the check throws before either field is set; carouselId may be
     * null.
     */
    public TrendingTitles(String carouselId, List titles) {
        Intrinsics.checkNotNullParameter(titles, "titles");
        this.titles = titles;
        this.carouselId = carouselId;
    }

    /**
     * Compares titles first, then carouselId, each by equals, with a null carouselId matching only
     * another null.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TrendingTitles)) {
            return false;
        }
        TrendingTitles trendingTitles = (TrendingTitles) other;
        if (!Intrinsics.areEqual(this.titles, trendingTitles.titles)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.carouselId, trendingTitles.carouselId)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // A null carouselId hashes as 0. Example: titles hash 4 and carouselId hash 6 give 6
        // + 124 = 130.
        return (this.carouselId == null ? 0 : this.carouselId.hashCode()) + (this.titles.hashCode() * 31);
    }

    /**
     * Prints titles before carouselId; a null carouselId appears as "null".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("TrendingTitles(titles=");
        sb.append(this.titles);
        sb.append(", carouselId=");
        return sb.append(this.carouselId).append(')').toString();
    }
}

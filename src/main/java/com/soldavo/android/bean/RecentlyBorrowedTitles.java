/*
 * Immutable value pairing a list of recently borrowed titles with an optional carouselId,
 * compared, hashed and printed on both.
 */
package com.soldavo.android.bean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RecentlyBorrowedTitles {
    public final String carouselId;
    public final List titles;

    /**
     * titles must be non-null or the check throws before either field is set; carouselId may be
     * null.
     */
    public RecentlyBorrowedTitles(String carouselId, List titles) {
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
        if (!(other instanceof RecentlyBorrowedTitles)) {
            return false;
        }
        RecentlyBorrowedTitles recentlyBorrowedTitles = (RecentlyBorrowedTitles) other;
        if (!Intrinsics.areEqual(this.titles, recentlyBorrowedTitles.titles)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.carouselId, recentlyBorrowedTitles.carouselId)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // A null carouselId hashes as 0. Example: titles hash 10 and carouselId
        // hash 0 give 310.
        return (this.carouselId == null ? 0 : this.carouselId.hashCode()) + (this.titles.hashCode() * 31);
    }

    /**
     * Prints titles before carouselId; a null carouselId appears as "null".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("RecentlyBorrowedTitles(titles=");
        sb.append(this.titles);
        sb.append(", carouselId=");
        return sb.append(this.carouselId).append(')').toString();
    }
}

/*
 * Immutable pair of marquee and static promo lists, compared, hashed and printed on both.
 */
package com.soldavo.android.bean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class HomePromos {
    public final List marqueePromos;
    public final List staticPromos;

    /**
     * Neither list is null-checked; both are stored as passed.
     */
    public HomePromos(List marqueePromos, List staticPromos) {
        this.marqueePromos = marqueePromos;
        this.staticPromos = staticPromos;
    }

    /**
     * Compares marqueePromos first, then staticPromos, each by equals, with two nulls counting as
     * equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HomePromos)) {
            return false;
        }
        HomePromos homePromos = (HomePromos) other;
        if (!Intrinsics.areEqual(this.marqueePromos, homePromos.marqueePromos)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.staticPromos, homePromos.staticPromos)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Marquee hash times 31 plus static hash; e.g. 3 and 7 give 100.
        return this.staticPromos.hashCode() + (this.marqueePromos.hashCode() * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("HomePromos(marqueePromos=");
        sb.append(this.marqueePromos);
        sb.append(", staticPromos=");
        return sb.append(this.staticPromos).append(')').toString();
    }
}

/*
 * Holds a carousel id and an untyped series list in final fields set once by the constructor, and
 * gives them value semantics where equals, hashCode and toString each read both fields.
 */
package com.soldavo.android.bean.graphql;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SeriesData {

    public final String carouselId;
    public final List series;

    /**
     * Arguments come as carouselId then series, the reverse of the order toString prints them.
     */
    public SeriesData(String carouselId, List series) {
        this.series = series;
        this.carouselId = carouselId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeriesData)) {
            return false;
        }
        SeriesData seriesData = (SeriesData) obj;
        // Intrinsics.areEqual counts two nulls as equal and otherwise calls equals on this side,
        // so list contents decide equality.
        if (!Intrinsics.areEqual(this.series, seriesData.series)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.carouselId, seriesData.carouselId)) {
            return false;
        }
        return true;
    }

    /**
     * Throws NullPointerException if series is null; a null carouselId hashes as 0. Example:
     * series hash 2 and carouselId hash 5 give 2*31+5 = 67.
     */
    public final int hashCode() {
        return (this.carouselId == null ? 0 : this.carouselId.hashCode()) + (this.series.hashCode() * 31);
    }

    public final String toString() {
        return new StringBuilder("SeriesData(series=").append(this.series).append(", carouselId=").append(this.carouselId).append(')').toString();
    }
}

/*
 * Immutable value pairing a genres list with an optional carouselId, compared, hashed and printed
 * on both.
 */
package com.soldavo.android.bean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class GenreList {
    public final String carouselId;
    public final List genres;

    /**
     * genres must be non-null or the check throws; carouselId is stored unchecked and may be null.
     */
    public GenreList(String carouselId, List genres) {
        Intrinsics.checkNotNullParameter(genres, "genres");
        this.genres = genres;
        this.carouselId = carouselId;
    }

    /**
     * Compares genres first, then carouselId, each by equals, with a null carouselId matching only
     * another null.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GenreList)) {
            return false;
        }
        GenreList genreList = (GenreList) other;
        if (!Intrinsics.areEqual(this.genres, genreList.genres)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.carouselId, genreList.carouselId)) {
            return false;
        }
        return true;
    }

    /**
     * A null carouselId counts as hash 0. Example: genres hash 1 and carouselId
     * hash 4 give 4 + 31 = 35.
     */
    public final int hashCode() {
        return (this.carouselId == null ? 0 : this.carouselId.hashCode()) + (this.genres.hashCode() * 31);
    }

    /**
     * A null carouselId prints as "null", since StringBuilder.append writes that for a null
     * string.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("GenreList(genres=");
        sb.append(this.genres);
        sb.append(", carouselId=");
        return sb.append(this.carouselId).append(')').toString();
    }
}

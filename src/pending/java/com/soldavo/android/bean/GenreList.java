package com.soldavo.android.bean;

import bo.app.r1$$ExternalSyntheticOutline0;

import java.util.List;

import okio.Utf8;

/**
 * A genre list with the carousel it belongs to. genres is stored as passed, so later changes to it
 * change equals and hashCode.
 */
public final class GenreList {
    public final String carouselId;
    public final List genres;

    public GenreList(String carouselId, List genres) {
        Utf8.checkNotNullParameter("genres", genres);
        this.genres = genres;
        this.carouselId = carouselId;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GenreList)) {
            return false;
        }
        GenreList genreList = (GenreList) other;
        if (!Utf8.areEqual(this.genres, genreList.genres)) {
            return false;
        }
        if (!Utf8.areEqual(this.carouselId, genreList.carouselId)) {
            return false;
        }
        return true;
    }

    /**
     * carouselId is dereferenced here and must be non-null. Example: genres hash 1 and carouselId
     * hash 4 give 4 + 31 = 35.
     */
    public final int hashCode() {
        return this.carouselId.hashCode() + (this.genres.hashCode() * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("GenreList(genres=");
        sb.append(this.genres);
        sb.append(", carouselId=");
        return r1$$ExternalSyntheticOutline0.m(sb, this.carouselId, ')');
    }
}

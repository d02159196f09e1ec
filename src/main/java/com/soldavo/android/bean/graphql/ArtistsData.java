/*
 * Holds a carousel id and an untyped artist list in final fields set once by the constructor, and
 * gives them value semantics where equals, hashCode and toString each read both fields.
 */
package com.soldavo.android.bean.graphql;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ArtistsData {

    public final List artists;
    public final String carouselId;

    /**
     * Arguments come as carouselId then artists, the reverse of the order toString prints them.
     */
    public ArtistsData(String carouselId, List artists) {
        this.artists = artists;
        this.carouselId = carouselId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ArtistsData)) {
            return false;
        }
        ArtistsData artistsData = (ArtistsData) obj;
        // Intrinsics.areEqual counts two nulls as equal and otherwise calls equals on this side,
        // so list contents decide equality.
        if (!Intrinsics.areEqual(this.artists, artistsData.artists)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.carouselId, artistsData.carouselId)) {
            return false;
        }
        return true;
    }

    /**
     * Throws NullPointerException if artists is null; a null carouselId hashes as 0. Example:
     * artists hash 2 and carouselId hash 5 give 2*31+5 = 67.
     */
    public final int hashCode() {
        return (this.carouselId == null ? 0 : this.carouselId.hashCode()) + (this.artists.hashCode() * 31);
    }

    public final String toString() {
        return new StringBuilder("ArtistsData(artists=").append(this.artists).append(", carouselId=").append(this.carouselId).append(')').toString();
    }
}

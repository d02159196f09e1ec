/*
 * Immutable value pairing a publishers list with an optional carouselId, compared, hashed and
 * printed on both.
 */
package com.soldavo.android.bean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PublishersList {
    public final String carouselId;
    public final List publishers;

    /**
     * publishers must be non-null or the check throws; carouselId is stored unchecked and may be
     * null.
     */
    public PublishersList(String carouselId, List publishers) {
        Intrinsics.checkNotNullParameter(publishers, "publishers");
        this.publishers = publishers;
        this.carouselId = carouselId;
    }

    /**
     * Compares publishers first, then carouselId, each by equals, with two null carouselIds
     * counting as equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PublishersList)) {
            return false;
        }
        PublishersList publishersList = (PublishersList) other;
        if (!Intrinsics.areEqual(this.publishers, publishersList.publishers)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.carouselId, publishersList.carouselId)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // A null carouselId hashes as 0. Example: publishers hash 2 and carouselId hash 1
        // give 1 + 62 = 63.
        return (this.carouselId == null ? 0 : this.carouselId.hashCode()) + (this.publishers.hashCode() * 31);
    }

    /**
     * A null carouselId prints as "null", since StringBuilder.append writes that for a null
     * string.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("PublishersList(publishers=");
        sb.append(this.publishers);
        sb.append(", carouselId=");
        return sb.append(this.carouselId).append(')').toString();
    }
}

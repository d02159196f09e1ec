/*
 * Immutable value holding one browse collection's id, label, carouselId and title list, with
 * equals, hashCode and toString built from all four fields.
 */
package com.soldavo.android.bean;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BrowseCollection {
    public final String carouselId;
    public final long id;
    public final String label;
    public final List titles;

    /**
     * Copies id, label and carouselId from the given collection and stores titles as passed; a
     * null label or carouselId throws before any field is set.
     */
    public BrowseCollection(SearchCollection collection, ArrayList titles) {
        String label = collection.getLabel();
        Intrinsics.checkNotNullParameter(label, "label");
        String carouselId = collection.getCarouselId();
        Intrinsics.checkNotNullParameter(carouselId, "carouselId");
        long id = collection.getId();
        this.id = id;
        this.label = label;
        this.titles = titles;
        this.carouselId = carouselId;
    }

    /**
     * Two instances are equal when the ids match by value and label, titles and carouselId each
     * match by equals.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BrowseCollection)) {
            return false;
        }
        BrowseCollection browseCollection = (BrowseCollection) other;
        if (this.id != browseCollection.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, browseCollection.label)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.titles, browseCollection.titles)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.carouselId, browseCollection.carouselId)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds id, label, titles and carouselId in that order with multiplier 31; e.g. hashes 1,
        // 2, 3, 4 give ((1*31+2)*31+3)*31+4 = 31810.
        return this.carouselId.hashCode() + ((Long.hashCode(this.id) * 31 + this.label.hashCode()) * 31 + this.titles.hashCode()) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("BrowseCollection(id=");
        sb.append(this.id);
        sb.append(", label=");
        sb.append(this.label);
        sb.append(", titles=");
        sb.append(this.titles);
        sb.append(", carouselId=");
        return sb.append(this.carouselId).append(')').toString();
    }
}

/*
 * Immutable pair of an algorithm string and a titles list, compared, hashed and printed on both.
 */
package com.soldavo.android.bean;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BrowseKindTitlesData {
    public final String algorithm;
    public final List titles;

    /**
     * Neither argument is null-checked; the list is stored as passed.
     */
    public BrowseKindTitlesData(String algorithm, ArrayList titles) {
        this.titles = titles;
        this.algorithm = algorithm;
    }

    /**
     * Compares titles first, then algorithm, each by equals, with two nulls counting as equal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BrowseKindTitlesData)) {
            return false;
        }
        BrowseKindTitlesData browseKindTitlesData = (BrowseKindTitlesData) other;
        if (!Intrinsics.areEqual(this.titles, browseKindTitlesData.titles)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.algorithm, browseKindTitlesData.algorithm)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Titles hash times 31 plus algorithm hash; e.g. 2 and 5 give 67.
        return this.algorithm.hashCode() + (this.titles.hashCode() * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("BrowseKindTitlesData(titles=");
        sb.append(this.titles);
        sb.append(", algorithm=");
        return sb.append(this.algorithm).append(')').toString();
    }
}

/*
 * Immutable wrapper around a single titles list with no carousel id, delegating equality and
 * hashing to the list.
 */
package com.soldavo.android.bean;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RecommendedTitles {
    public final List titles;

    /**
     * A null list makes the check throw; otherwise it is stored as passed.
     */
    public RecommendedTitles(List titles) {
        Intrinsics.checkNotNullParameter(titles, "titles");
        this.titles = titles;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecommendedTitles)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.titles, ((RecommendedTitles) other).titles)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the list's hash unchanged, which keeps it consistent with equals on the list.
     */
    public final int hashCode() {
        return this.titles.hashCode();
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("RecommendedTitles(titles=");
        return sb.append(this.titles).append(')').toString();
    }
}

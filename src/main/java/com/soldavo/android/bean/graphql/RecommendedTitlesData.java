/*
 * Final-field pair of an algorithm string and a titles list whose equals, hashCode and toString
 * each use both fields; both must be non-null, since equals and hashCode call methods on them.
 */
package com.soldavo.android.bean.graphql;

import java.util.List;

public final class RecommendedTitlesData {
    public final String algorithm;
    public final List titles;

    public RecommendedTitlesData(String algorithm, List titles) {
        this.algorithm = algorithm;
        this.titles = titles;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecommendedTitlesData)) {
            return false;
        }
        RecommendedTitlesData other = (RecommendedTitlesData) obj;
        if (!algorithm.equals(other.algorithm)) {
            return false;
        }
        if (!titles.equals(other.titles)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes algorithm*31 + titles: with hashes 2 and 5 the result is 67.
        return titles.hashCode() + (algorithm.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "RecommendedTitlesData(algorithm=" + algorithm + ", titles=" + titles + ")";
    }
}

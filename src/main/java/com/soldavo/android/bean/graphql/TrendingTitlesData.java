/*
 * Final-field pair of a titles list and an algorithm string, with equals, hashCode and toString
 * built from both; either being null makes equals or hashCode throw.
 */
package com.soldavo.android.bean.graphql;

import java.util.List;

public final class TrendingTitlesData {
    public final List titles;
    public final String algorithm;

    public TrendingTitlesData(List titles, String algorithm) {
        this.titles = titles;
        this.algorithm = algorithm;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrendingTitlesData)) {
            return false;
        }
        TrendingTitlesData other = (TrendingTitlesData) obj;
        if (!titles.equals(other.titles)) {
            return false;
        }
        return algorithm.equals(other.algorithm);
    }

    @Override
    public final String toString() {
        return new StringBuilder("TrendingTitlesData(titles=").append(titles)
                .append(", algorithm=").append(algorithm).append(")").toString();
    }

    @Override
    public final int hashCode() {
        // Computes titles*31 + algorithm; an empty titles list hashes to 1, so with an algorithm
        // hash of 4 the result is 35.
        return algorithm.hashCode() + (titles.hashCode() * 31);
    }
}

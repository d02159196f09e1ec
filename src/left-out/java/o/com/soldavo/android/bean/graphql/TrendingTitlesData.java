/*
 * Immutable holder for a titles list and an algorithm name, compared, hashed and printed by both
 * fields.
 */
package o.com.soldavo.android.bean.graphql;

import java.util.List;

public final class TrendingTitlesData {
    public final String algorithm;
    public final Object titles;

    /**
     * Takes titles before algorithm, the reverse of the field declarations and of the order in
     * RecommendedTitlesData.
     */
    public TrendingTitlesData(List titles, String algorithm) {
        this.titles = titles;
        this.algorithm = algorithm;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TrendingTitlesData)) {
            return false;
        }
        TrendingTitlesData trendingTitlesData = (TrendingTitlesData) other;
        return this.titles.equals(trendingTitlesData.titles) && this.algorithm.equals(trendingTitlesData.algorithm);
    }

    public final int hashCode() {
        // titles·31 + algorithm; both fields are dereferenced, so a null one makes this throw.
        return this.algorithm.hashCode() + (this.titles.hashCode() * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TrendingTitlesData(titles=");
        sb.append(this.titles);
        sb.append(", algorithm=");
        sb.append(this.algorithm);
        sb.append(")");
        return sb.toString();
    }
}

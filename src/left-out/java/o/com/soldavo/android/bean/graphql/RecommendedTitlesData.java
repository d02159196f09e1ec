/*
 * Immutable holder for a titles list and the algorithm name that came with it, compared, hashed
 * and printed by both fields.
 */
package o.com.soldavo.android.bean.graphql;

import java.util.List;

public final class RecommendedTitlesData {
    public final String algorithm;
    /**
     * Declared as Object but only assigned the constructor's List, so equals and hashCode defer to
     * that list.
     */
    public final Object titles;

    public RecommendedTitlesData(String algorithm, List titles) {
        this.algorithm = algorithm;
        this.titles = titles;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecommendedTitlesData)) {
            return false;
        }
        RecommendedTitlesData recommendedTitlesData = (RecommendedTitlesData) other;
        // Both fields are dereferenced directly, so a null field makes equals and hashCode throw.
        return this.algorithm.equals(recommendedTitlesData.algorithm) && this.titles.equals(recommendedTitlesData.titles);
    }

    public final int hashCode() {
        // algorithm·31 + titles; with an empty list the titles term is 1.
        return this.titles.hashCode() + (this.algorithm.hashCode() * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("RecommendedTitlesData(algorithm=");
        sb.append(this.algorithm);
        sb.append(", titles=");
        sb.append(this.titles);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Holds a hit count, an algorithm string, a list of aggregations and a list of hits, with
 * equality, hashing and text form built from all four fields.
 */
package o.com.soldavo.android.bean.graphql.v2;

import java.util.ArrayList;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;

public final class SearchResult {
    public final String algorithm;
    public final ArrayList aggregations;
    public final int found;
    public final ArrayList hits;

    public SearchResult(int found, String algorithm, ArrayList aggregations, ArrayList hits) {
        this.found = found;
        this.algorithm = algorithm;
        this.aggregations = aggregations;
        this.hits = hits;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SearchResult)) {
            return false;
        }
        SearchResult searchResult = (SearchResult) obj;
        // The int count is checked before the string and the two lists, so results with different
        // counts return false without walking either list.
        if (this.found != searchResult.found) {
            return false;
        }
        if (!this.algorithm.equals(searchResult.algorithm)) {
            return false;
        }
        if (!this.aggregations.equals(searchResult.aggregations)) {
            return false;
        }
        return this.hits.equals(searchResult.hits);
    }

    @Override
    public final int hashCode() {
        // The helper receives found's hash times 31, the constant 31 and algorithm; its result is
        // added to the aggregations' hash, that sum is multiplied by 31, and the hits' hash is
        // added last.
        return this.hits.hashCode() + ((this.aggregations.hashCode() + Scale$$ExternalSyntheticOutline0.m(Integer.hashCode(this.found) * 31, 31, this.algorithm)) * 31);
    }

    @Override
    public final String toString() {
        return "SearchResult(found=" + this.found + ", algorithm=" + this.algorithm + ", aggregations=" + this.aggregations + ", hits=" + this.hits + ")";
    }
}

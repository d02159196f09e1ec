/*
 * Immutable search response holding a hit count, an algorithm string, a list of aggregations and a
 * raw list of hits. Value equality and the hash code both cover all four fields.
 */
package com.soldavo.android.bean.graphql.v2;

import java.util.ArrayList;

public final class SearchResult {
    public final String algorithm;
    public final ArrayList<Aggregation> aggregations;
    public final int found;
    public final ArrayList hits;

    public SearchResult(int found, String algorithm, ArrayList aggregations, ArrayList hits) {
        this.found = found;
        this.algorithm = algorithm;
        this.aggregations = aggregations;
        this.hits = hits;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SearchResult)) {
            return false;
        }
        SearchResult searchResult = (SearchResult) obj;
        // The int count is checked first, so results with different totals return false before any
        // list is walked. The lists compare element by element in order, and a null algorithm or
        // list throws NullPointerException.
        return this.found == searchResult.found && this.algorithm.equals(searchResult.algorithm) && this.aggregations.equals(searchResult.aggregations) && this.hits.equals(searchResult.hits);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds the fields in order with multiplier 31. With found 1 and hashes 2, 3 and 4: 1*31+2
        // = 33, then 33*31+3 = 1026, then 1026*31+4 = 31810. Int overflow wraps silently.
        return this.hits.hashCode() + ((this.aggregations.hashCode() + (Integer.hashCode(this.found) * 31 + this.algorithm.hashCode()) * 31) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        int found = this.found;
        String algorithm = this.algorithm;
        ArrayList aggregations = this.aggregations;
        ArrayList hits = this.hits;
        StringBuilder sb = new StringBuilder();
        sb.append("SearchResult(found=");
        sb.append(found);
        sb.append(", algorithm=");
        sb.append(algorithm);
        sb.append(", aggregations=");
        sb.append(aggregations);
        sb.append(", hits=");
        sb.append(hits);
        sb.append(")");
        return sb.toString();
    }
}

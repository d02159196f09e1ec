/*
 * Final-field result of a series search: a found count, the aggregations and the raw hits list,
 * with equals, hashCode and toString over all three; both lists must be non-null for equals and
 * hashCode.
 */
package com.soldavo.android.bean.graphql;

import com.soldavo.android.bean.graphql.v2.Aggregation;

import java.util.ArrayList;

public final class SeriesSearchResult {
    public final int found;
    public final ArrayList<Aggregation> aggregations;
    public final ArrayList hits;

    public SeriesSearchResult(int found, ArrayList aggregations, ArrayList hits) {
        // found is stored as given and never checked against hits.size().
        this.found = found;
        this.aggregations = aggregations;
        this.hits = hits;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeriesSearchResult)) {
            return false;
        }
        SeriesSearchResult other = (SeriesSearchResult) obj;
        if (found != other.found) {
            return false;
        }
        if (!aggregations.equals(other.aggregations)) {
            return false;
        }
        if (!hits.equals(other.hits)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (found*31 + aggregations)*31 + hits; with found 3 and two empty lists, whose
        // hash is 1, that is (93+1)*31+1 = 2915.
        return hits.hashCode() + ((aggregations.hashCode() + (Integer.hashCode(found) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "SeriesSearchResult(found=" + found + ", aggregations=" + aggregations + ", hits=" + hits + ")";
    }
}

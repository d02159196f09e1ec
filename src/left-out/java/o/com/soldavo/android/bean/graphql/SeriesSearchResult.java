/*
 * Immutable series search result holding a hit count and two lists, aggregations and hits,
 * compared, hashed and printed over all three.
 */
package o.com.soldavo.android.bean.graphql;

import java.util.ArrayList;

public final class SeriesSearchResult {
    public final ArrayList aggregations;
    public final int found;
    public final ArrayList hits;

    public SeriesSearchResult(int found, ArrayList aggregations, ArrayList hits) {
        this.found = found;
        this.aggregations = aggregations;
        this.hits = hits;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SeriesSearchResult)) {
            return false;
        }
        SeriesSearchResult seriesSearchResult = (SeriesSearchResult) other;
        // found is compared as an int first, then each list element-wise; a null list makes equals
        // throw.
        return this.found == seriesSearchResult.found && this.aggregations.equals(seriesSearchResult.aggregations) && this.hits.equals(seriesSearchResult.hits);
    }

    public final int hashCode() {
        // (found·31 + aggregations)·31 + hits; e.g. found 0 with two empty lists gives (0 + 1)·31
        // + 1 = 32.
        return this.hits.hashCode() + ((this.aggregations.hashCode() + (Integer.hashCode(this.found) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("SeriesSearchResult(found=");
        sb.append(this.found);
        sb.append(", aggregations=");
        sb.append(this.aggregations);
        sb.append(", hits=");
        sb.append(this.hits);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * Holds a name with a list of buckets; equals, hashCode and toString all use both fields, so two
 * aggregations match only when the name and the whole bucket list match.
 */
package o.com.soldavo.android.bean.graphql.v2;

import java.util.ArrayList;

public final class Aggregation {
    public final ArrayList buckets;
    public final String name;

    public Aggregation(String name, ArrayList buckets) {
        this.name = name;
        this.buckets = buckets;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Aggregation)) {
            return false;
        }
        Aggregation aggregation = (Aggregation) obj;
        if (!this.name.equals(aggregation.name)) {
            return false;
        }
        return this.buckets.equals(aggregation.buckets);
    }

    @Override
    public final int hashCode() {
        // Hash is 31 times the name's hash plus the buckets' hash; a null name or bucket list
        // throws NullPointerException here and in equals.
        return this.buckets.hashCode() + (this.name.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Aggregation(name=" + this.name + ", buckets=" + this.buckets + ")";
    }
}

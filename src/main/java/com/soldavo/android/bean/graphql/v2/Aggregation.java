/*
 * Immutable named group of buckets with value equality. Two instances match when their names are
 * equal and their bucket lists hold equal elements in the same order.
 */
package com.soldavo.android.bean.graphql.v2;

import java.util.ArrayList;

public final class Aggregation {
    public final ArrayList<Bucket> buckets;
    public final String name;

    public Aggregation(String name, ArrayList<Bucket> buckets) {
        this.name = name;
        this.buckets = buckets;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Aggregation)) {
            return false;
        }
        Aggregation aggregation = (Aggregation) obj;
        // Both fields are dereferenced without checks, so a null name or bucket list throws
        // NullPointerException here and in hashCode.
        return this.name.equals(aggregation.name) && this.buckets.equals(aggregation.buckets);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Computes name.hashCode()*31 + buckets.hashCode(); for example, a name hash of 2 and a
        // buckets hash of 5 give 67.
        return this.buckets.hashCode() + (this.name.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        String name = this.name;
        ArrayList buckets = this.buckets;
        StringBuilder sb = new StringBuilder();
        sb.append("Aggregation(name=");
        sb.append(name);
        sb.append(", buckets=");
        sb.append(buckets);
        sb.append(")");
        return sb.toString();
    }
}

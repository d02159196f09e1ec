/*
 * Final-field holder of a titles list, an algorithm string and a collection title, with equals,
 * hashCode and toString all built from those three fields, which must be non-null since equals and
 * hashCode call methods on them.
 */
package com.soldavo.android.bean.graphql;

import java.util.List;

public final class AIMLTitlesData {
    public final List titles;
    public final String algorithm;
    public final String collectionTitle;

    /**
     * Arguments come in algorithm, collectionTitle, titles order, unlike the field order, so
     * swapping the two strings still compiles.
     */
    public AIMLTitlesData(String algorithm, String collectionTitle, List titles) {
        this.titles = titles;
        this.algorithm = algorithm;
        this.collectionTitle = collectionTitle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AIMLTitlesData)) {
            return false;
        }
        AIMLTitlesData other = (AIMLTitlesData) obj;
        if (!titles.equals(other.titles)) {
            return false;
        }
        if (!algorithm.equals(other.algorithm)) {
            return false;
        }
        if (!collectionTitle.equals(other.collectionTitle)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines as (titles*31 + algorithm)*31 + collectionTitle; with hashes 1, 2 and 3 that
        // gives (31+2)*31+3 = 1026, and equal objects match because both methods use the same
        // fields.
        return this.collectionTitle.hashCode() + (titles.hashCode() * 31 + this.algorithm.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AIMLTitlesData(titles=");
        sb.append(titles);
        sb.append(", algorithm=");
        sb.append(algorithm);
        sb.append(", collectionTitle=");
        return sb.append(collectionTitle).append(")").toString();
    }
}

/*
 * Immutable pairing of a raw list of titles with an algorithm name, compared, hashed and printed
 * by both fields.
 */
package com.soldavo.android.bean;

import java.util.ArrayList;

public final class HomePopularResult {
    public final String algorithm;
    public final ArrayList titles;

    public HomePopularResult(String algorithm, ArrayList titles) {
        this.titles = titles;
        this.algorithm = algorithm;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HomePopularResult)) {
            return false;
        }
        HomePopularResult homePopularResult = (HomePopularResult) other;
        // Both fields are dereferenced, so neither may be null; list equality is element by
        // element and depends on order.
        return this.titles.equals(homePopularResult.titles) && this.algorithm.equals(homePopularResult.algorithm);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // titles is weighted by 31 and algorithm added, the reverse of the constructor's argument
        // order; equal values still always hash alike.
        return this.algorithm.hashCode() + (this.titles.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return new StringBuilder("HomePopularResult(titles=").append(this.titles).append(", algorithm=").append(this.algorithm).append(")").toString();
    }
}

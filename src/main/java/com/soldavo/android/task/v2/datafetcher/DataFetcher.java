package com.soldavo.android.task.v2.datafetcher;

import com.soldavo.android.task.v2.ServerResponse;

/**
 * T is the item type of the list a fetch returns as its data.
 */
public interface DataFetcher<T> {
    /**
     * Called with the caller's current total to fetch the next portion.
     */
    ServerResponse fetchMoreData(int currentTotal);

    /**
     * A label naming what the fetcher loads, e.g. "Publisher" or "Genre"; fetchers without one give "".
     */
    default String getDescription() {
        return "";
    }
}

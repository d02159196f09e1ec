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
}

package com.soldavo.android.task.v2.datafetcher;

import com.soldavo.android.task.v2.ServerResponse;

public interface DataFetcher {
    /**
     * Called with the caller's current total to fetch the next portion.
     */
    ServerResponse fetchMoreData(int currentTotal);
}

/*
 * Wraps one DataFetcher call as a background task. The fetcher receives the count of items the
 * caller already holds and returns the next ServerResponse. The task type passed to the superclass
 * is fixed at 1, whatever the caller wants.
 */
package com.soldavo.android.task.v2.datafetcher;

import com.soldavo.android.task.v2.CallbackHandler;
import com.soldavo.android.task.v2.CoroutineCompatWSTask;

public final class FetchMoreDataTask extends CoroutineCompatWSTask {
    public final int currentTotal;
    /**
     * Stored as Object and cast back in doInBackground. Only a DataFetcher can be passed to the
     * constructor.
     */
    public final Object dataFetcher;

    public FetchMoreDataTask(CallbackHandler callbackHandler, int currentTotal, DataFetcher dataFetcher) {
        super(callbackHandler, 1);
        this.currentTotal = currentTotal;
        this.dataFetcher = dataFetcher;
    }

    @Override
    public final Object doInBackground() {
        Object fetcher = this.dataFetcher;
        if (fetcher == null) {
            // With no fetcher the task finishes with a null result instead of failing.
            return null;
        }
        return ((DataFetcher) fetcher).fetchMoreData(this.currentTotal);
    }
}

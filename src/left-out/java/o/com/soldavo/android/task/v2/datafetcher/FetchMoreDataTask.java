/*
 * Loads the next batch through a DataFetcher in the background, passing the count the caller
 * already holds as the page argument.
 */
package o.com.soldavo.android.task.v2.datafetcher;

import o.com.soldavo.android.task.v2.CallbackHandler;
import o.com.soldavo.android.task.v2.CoroutineCompatWSTask;

public final class FetchMoreDataTask extends CoroutineCompatWSTask {

    public final int currentTotal;
    public final Object dataFetcher;

    public FetchMoreDataTask(CallbackHandler callbackHandler,int currentTotal,DataFetcher dataFetcher) {
        // The mode passed to the base task is fixed at 1.
        super(callbackHandler, 1);
        this.currentTotal=currentTotal;
        this.dataFetcher=dataFetcher;
    }

    @Override
    public final Object doInBackground() {
        // A null fetcher gives a null result instead of an exception; example: currentTotal 40
        // calls fetchMoreData(40).
        return dataFetcher==null ? null : ((DataFetcher) dataFetcher).fetchMoreData(currentTotal);
    }
}

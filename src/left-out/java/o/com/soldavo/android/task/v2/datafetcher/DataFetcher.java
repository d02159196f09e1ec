/*
 * Supplies one more batch of data as a ServerResponse, given a page value.
 */
package o.com.soldavo.android.task.v2.datafetcher;

import o.com.soldavo.android.task.v2.ServerResponse;

public interface DataFetcher {
    ServerResponse fetchMoreData(int page);
}

/*
 * Runs one search request through the inherited service's REST manager, passing the caller's
 * query, kind and offset through unchanged.
 */
package com.soldavo.android.task.v2;

import com.soldavo.android.bean.GenericSearchResults;

public final class FetchSearchResultsTask extends WSAsyncTask<GenericSearchResults> {

    private final String query;
    private final String kind;
    private final Integer offset;

    public FetchSearchResultsTask(CallbackHandler<GenericSearchResults> handler,
            String query, String kind, Integer offset) {
        super(handler);
        this.query = query;
        this.kind = kind;
        this.offset = offset;
    }

    @Override
    protected ServerResponse<GenericSearchResults> execute() {
        // The page size is fixed at 20; only the offset changes between requests.
        return service.getRestWsManager().search(query, kind, offset, 20);
    }

}

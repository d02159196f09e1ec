/*
 * Loads ten trending search terms in the background and passes them to a SearchView held through a
 * SoftReference.
 */
package com.soldavo.android.task.v2;

import android.os.AsyncTask;

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.ui.SearchView;

import java.lang.ref.SoftReference;
import java.util.List;

public final class FetchTrendingSearchesTask extends AsyncTask<Object, Object, WSAsyncTask.ServerResponse<List<String>>>
{
    private final SoftReference<SearchView> softReference;

    public FetchTrendingSearchesTask(SearchView callbackHandler)
    {
        this.softReference = new SoftReference<>(callbackHandler);
    }

    @Override
    protected final WSAsyncTask.ServerResponse<List<String>> doInBackground(Object... params)
    {
        return FrameworkServiceFactory.getInstance().getRestWsManager().getTrendingSearches(10);
    }

    @Override
    protected final void onPostExecute(WSAsyncTask.ServerResponse<List<String>> serverResponse)
    {
        SearchView callbackHandler = softReference.get();
        // Delivery needs all four: the view still reachable, a non-null response, status exactly
        // 200 and non-null data. Any other case, including 201 or an error, is dropped without
        // notifying the view.
        if (callbackHandler != null && serverResponse != null)
        {
            if (serverResponse.getStatusCode() == 200)
            {
                if (serverResponse.getData() != null)
                {
                    callbackHandler.onTrendingSearchesLoaded(serverResponse.getData());
                }
            }
        }
    }
}

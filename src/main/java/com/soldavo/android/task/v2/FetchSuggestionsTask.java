/*
 * Fetches search suggestions for typed text in the background and passes the list, or null, to a
 * SearchView held through a SoftReference.
 */
package com.soldavo.android.task.v2;

import android.os.AsyncTask;

import com.soldavo.android.ui.SearchView;
import com.soldavo.android.bean.SearchSuggestion;
import com.soldavo.android.webservices.manager.search.SearchSuggestWSManager;

import java.lang.ref.SoftReference;
import java.util.List;

public final class FetchSuggestionsTask extends AsyncTask<Object, Object, List<SearchSuggestion>>
{
    private final String query;

    private final SoftReference<SearchView> softReference;

    public FetchSuggestionsTask(String query, SearchView searchView)
    {
        this.query = query;

        this.softReference = new SoftReference<>(searchView);
    }

    @Override
    protected final List<SearchSuggestion> doInBackground(Object... params)
    {
        // After lowercasing, one leading article is removed: The Cat becomes cat. Only the first
        // matching prefix is stripped.
        String q = query.toLowerCase();
        if (q.startsWith("a "))
        {
            q = q.substring(2);
        }
        else if (q.startsWith("an "))
        {
            q = q.substring(3);
        }
        else if (q.startsWith("the "))
        {
            q = q.substring(4);
        }

        // Text shorter than two characters after stripping gives null with no request: An X
        // becomes x. Otherwise up to 5 suggestions are requested.
        if (q.length() > 1)
        {
            return new SearchSuggestWSManager().getSuggestions(q, 5);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(List<SearchSuggestion> result)
    {
        SearchView searchView = softReference.get();
        if (searchView != null)
        {
            searchView.onSearchSuggestionsLoaded(result);
        }
    }
}

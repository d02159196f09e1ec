/*
 * Loads the suggestion for a content id on a background thread and hands it to a softly held
 * listener on the UI thread.
 */
package com.soldavo.android.task.v2;

import android.os.AsyncTask;

import com.soldavo.android.bean.Suggestion;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.ui8.OnSuggestionLoadedListener;

import java.lang.ref.SoftReference;

public final class FetchSuggestedTitleTask extends AsyncTask<Void, Void, Suggestion> {

    private Long                               contentId;
    /**
     * A soft reference keeps the task from holding the listener alive; once it is collected, the
     * result is dropped.
     */
    private SoftReference<OnSuggestionLoadedListener> softReference;

    public FetchSuggestedTitleTask(Long contentId, OnSuggestionLoadedListener onSuggestionLoadedListener) {
        this.contentId = contentId;
        softReference = new SoftReference<>(onSuggestionLoadedListener);
    }

    @Override
    protected Suggestion doInBackground(Void... params) {
        WSAsyncTask.ServerResponse<Suggestion> r = FrameworkServiceFactory.getInstance().getRestWsManager().getSuggestion(contentId);
        // Anything other than a 200 with data, including a null response, ends as null.
        if (r != null && r.getStatusCode() == 200 && r.getData() != null) {
            return r.getData();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Suggestion suggestion) {
        OnSuggestionLoadedListener onSuggestionLoadedListener = softReference.get();
        // On failure the listener gets no call at all, so callers cannot tell a failure from no
        // reply.
        if (suggestion != null && onSuggestionLoadedListener != null) {
            onSuggestionLoadedListener.onSuggestionLoaded(suggestion);
        }
    }

}

/*
 * Borrows the content behind a suggestion on a background thread, saves the borrowed titles the
 * server returns, and hands the result to a softly held listener on the UI thread. doInBackground
 * blocks until the borrowed titles are stored, then looks for the title that holds the suggested
 * content id. A non-200 response becomes a response carrying only the server's error message.
 * Every other failure yields null, which is still passed to the listener.
 */
package com.soldavo.android.task;

import android.os.AsyncTask;

import com.soldavo.android.bean.BorrowData;
import com.soldavo.android.bean.BorrowSuggestionResponse;
import com.soldavo.android.bean.Content;
import com.soldavo.android.bean.Suggestion;
import com.soldavo.android.bean.Title;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.ui.listener.OnSuggestionBorrowedListener;
import com.soldavo.android.util.BorrowedTitlesUtilKt;

import java.lang.ref.SoftReference;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public final class BorrowSuggestionTask extends AsyncTask<Void, Void, BorrowSuggestionResponse> {

    private Suggestion                               suggestion;
    /**
     * Held softly so the task does not keep the listener reachable; if it has been collected, the
     * result is dropped.
     */
    private SoftReference<OnSuggestionBorrowedListener> softReference;
    private FrameworkService                            service = FrameworkServiceFactory.getInstance();

    public BorrowSuggestionTask(Suggestion suggestion, OnSuggestionBorrowedListener onSuggestionBorrowedListener) {
        this.suggestion = suggestion;
        softReference = new SoftReference<>(onSuggestionBorrowedListener);
    }

    @Override
    protected BorrowSuggestionResponse doInBackground(Void... params) {
        WSAsyncTask.ServerResponse<BorrowData> r = service.getRestWsManager().borrowContentForUser(suggestion.getContentId());
        if (r != null
                && r.getStatusCode() == 200
                && r.getData() != null
                && r.getData().borrowed != null) {
            try {
                // runBlocking keeps the worker thread waiting until the titles are stored, so
                // storing finishes before the result is returned.
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> BorrowedTitlesUtilKt.storeBorrowedTitles(r.getData().borrowed, continuation));
            } catch (InterruptedException e) {
                // Restores the interrupt flag for callers; the title search below still runs.
                Thread.currentThread().interrupt();
            }
            // Find the borrowed title that contains the suggested content
            Title borrowedTitle = null;
            // The first title in list order whose contents include the suggested id is returned;
            // if none match, the method returns null.
            for (Title t : r.getData().borrowed) {
                for (Content c : t.getContents()) {
                    if (c.getId().equals(suggestion.getContentId())) {
                        borrowedTitle = t;
                        break;
                    }
                }
                if (borrowedTitle != null) {
                    return new BorrowSuggestionResponse(borrowedTitle, suggestion.getContentId(), r.getData().message);
                }
            }
        } else if (r != null && r.getStatusCode() != 200) {
            // Title and content id are both null here, so the response carries only the error
            // message.
            return new BorrowSuggestionResponse(null, null, r.getErrorMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(BorrowSuggestionResponse response) {
        OnSuggestionBorrowedListener onSuggestionBorrowedListener = softReference.get();
        if (onSuggestionBorrowedListener != null) {
            // The response may be null here, so the listener must handle null.
            onSuggestionBorrowedListener.onSuggestionBorrowed(response);
        }
    }

}

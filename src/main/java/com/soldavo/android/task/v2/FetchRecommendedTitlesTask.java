/*
 * Fetches up to limit recommended titles for a kind and availability type in the background, then
 * reports the outcome to a callback held through a SoftReference. It extends AsyncTask directly,
 * so it carries its own response dispatch instead of WSAsyncTask's.
 */
package com.soldavo.android.task.v2;

import android.os.AsyncTask;

import com.soldavo.android.bean.graphql.AvailabilityType;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

import java.lang.ref.SoftReference;
import java.util.List;

public final class FetchRecommendedTitlesTask extends AsyncTask<Object, Object, WSAsyncTask.ServerResponse<List<TitleListItem>>>
{
    private final Long             kindId;
    private final int              limit;
    private final AvailabilityType availabilityType;

    /**
     * If the garbage collector clears this reference before the task finishes, the result is
     * dropped without any call.
     */
    private final SoftReference<WSAsyncTask.CallbackHandler<List<TitleListItem>>> softReference;

    public FetchRecommendedTitlesTask(Long kindId, int limit, AvailabilityType availabilityType, WSAsyncTask.CallbackHandler<List<TitleListItem>> callbackHandler)
    {
        this.kindId = kindId;
        this.limit = limit;
        this.availabilityType = availabilityType;
        this.softReference = new SoftReference<>(callbackHandler);
    }

    @Override
    protected final WSAsyncTask.ServerResponse<List<TitleListItem>> doInBackground(Object... params)
    {
        return FrameworkServiceFactory.getInstance().getRestWsManager().getRecommendedTitles(kindId, limit, availabilityType);
    }

    @Override
    protected final void onPostExecute(WSAsyncTask.ServerResponse<List<TitleListItem>> serverResponse)
    {
        WSAsyncTask.CallbackHandler<List<TitleListItem>> callbackHandler = softReference.get();
        if (callbackHandler != null)
        {
            if (serverResponse == null)
            {
                // A null response gives a failure with an empty message.
                callbackHandler.onFailure("");
            }
            else if (serverResponse.getStatusCode() == 401)
            {
                callbackHandler.onAuthenticationError();
            }
            else if (serverResponse.isVersionError())
            {
                callbackHandler.onAppVersionError(serverResponse.getErrorMessage());
            }
            else
            {
                // No other error status is checked, so any response other than 401 or a version
                // error, a 500 for example, goes to onSuccess with whatever data it carries.
                callbackHandler.onSuccess(serverResponse.getData());
            }
        }
    }
}

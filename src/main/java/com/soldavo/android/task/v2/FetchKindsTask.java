/*
 * Loads the kinds for the currently active library; WSAsyncTask runs this in the background and
 * routes the response to the callback.
 */
package com.soldavo.android.task.v2;

import com.soldavo.android.bean.Kind;

import java.util.List;

@SuppressWarnings({"unused"})
public final class FetchKindsTask extends WSAsyncTask<List<Kind>>
{
    public FetchKindsTask(CallbackHandler<List<Kind>> callbackHandler)
    {
        super(callbackHandler);
    }

    @Override
    protected final ServerResponse<List<Kind>> execute()
    {
        return service.getRestWsManager().getKindsForLibraryWithId(service.getActiveLibraryId());
    }
}

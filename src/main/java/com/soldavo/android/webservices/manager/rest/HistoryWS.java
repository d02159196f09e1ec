/*
 * Declares calls to turn history on or off, clear it, and hide one entry by billing reference.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

public interface HistoryWS
{
    ServerResponse<Void> enableHistory(boolean enabled);

    ServerResponse<Void> clearHistory();

    ServerResponse<Void> hideCirc(String billingReference);
}

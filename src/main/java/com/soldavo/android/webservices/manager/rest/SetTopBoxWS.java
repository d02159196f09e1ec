package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

/**
 * Linking a set-top box: getRendezvousCode asks for a code to show on the screen, and
 * getAuthTokenFromRendezvousCode trades that code for a token once a patron has linked it.
 */
public interface SetTopBoxWS
{
    ServerResponse<String> getRendezvousCode();

    ServerResponse<String> getAuthTokenFromRendezvousCode(String rendezvousCode);
}

/*
 * Declares calls to get an authentication token from username and password and to link a
 * rendezvous code with the patron.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.AuthenticationToken;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

public interface TokenWS
{
    ServerResponse<AuthenticationToken> getAuthenticationToken(String username, String password);

    ServerResponse<Void> linkRendezvousCodeAndPatron(String rendezvousCode);
}

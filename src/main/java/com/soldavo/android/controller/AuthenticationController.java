package com.soldavo.android.controller;

public interface AuthenticationController extends Controller {

    /**
     * Links the code shown on a TV to the signed-in patron.
     */
    void linkRendezvousTokenToPatron(String token);

    interface Callback {
        void onAccountsLinked();

        void onAccountsLinkedFailed(String errorMessage);

        void onEmptyToken(int messageId);
    }
}

/*
 * Four outcome callbacks: a result, a failure message, an authentication error, or a version
 * error.
 */
package com.soldavo.android.task.v2;

public interface CallbackHandler {
    void onSuccess(Object result);
    void onFailure(String message);
    void onAuthenticationError();
    void onAppVersionError(String message);
}

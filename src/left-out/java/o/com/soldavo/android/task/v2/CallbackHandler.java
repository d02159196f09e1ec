/*
 * Receives a task's outcome: a result, an error message, or an authentication or app-version
 * problem.
 */
package o.com.soldavo.android.task.v2;

public interface CallbackHandler {
    void onSuccess(Object result);
    void onFailure(String errorMessage);
    void onAuthenticationError();
    void onAppVersionError(String message);
}

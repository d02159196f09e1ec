/*
 * Authenticates the username and password through the framework service's authentication manager
 * in the background. It then hands the resulting response to the activity's onResult.
 */
package o.com.soldavo.android.task.v2

import com.soldavo.android.ui8.activity.AuthenticationErrorActivity
import o.com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.task.v2.CoroutineCompatSuspendingTask
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class AuthenticateTask(
    val callback: AuthenticationErrorActivity?,
    val username: String,
    val password: String
) : CoroutineCompatSuspendingTask<Any?>() {

    override suspend fun doInBackground(): Any? =
        (FrameworkServiceFactory.getInstance() as FrameworkService).authenticationManager
            .authenticate(username, password, true)

    override fun onPostExecute(result: Any?) {
        // The result must be an AuthenticationManager.Response and callback must be non-null;
        // otherwise the cast or the !! throws here.
        val authenticationResponse = result as AuthenticationManager.Response
        callback!!.onResult(authenticationResponse)
    }
}

/*
 * Runs an authentication sync in a suspending background step when both network checks pass, and
 * otherwise builds a NETWORK_ERROR response without contacting the service. Either response is
 * then handed to a CallbackHandler held only through a SoftReference, so the handler may already
 * be gone when the result arrives.
 */
package o.com.soldavo.android.task.v2

import com.soldavo.android.util.getCurrentClassAndFunctionName
import java.lang.ref.SoftReference
import o.com.soldavo.android.auth.AuthenticationManager
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.ui.CallbackHandler
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.task.v2.CoroutineCompatSuspendingTask
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

internal class SyncUserTask(callback: CallbackHandler) :
    CoroutineCompatSuspendingTask<AuthenticationManager.Response>() {

    private val softReference: SoftReference<CallbackHandler>

    init {
        softReference = SoftReference(callback)
    }

    override suspend fun doInBackground(): AuthenticationManager.Response {
        // Both checks must report a connection; if either fails, sync is never attempted and the
        // fallback response below is returned.
        if (Framework.Companion.instance.networkManager.isNetworkAvailable("")
                && Framework.Companion.instance.networkManager.checkNetworkConnected(getCurrentClassAndFunctionName(), false)
        ) {
            return (FrameworkServiceFactory.getInstance() as FrameworkService).authenticationManager.sync()
        }

        // This fallback response carries an empty message string.
        return AuthenticationManager.Response(
                AuthenticationManager.Status.NETWORK_ERROR,
                "")
    }

    override fun onPostExecute(response: AuthenticationManager.Response) {
        val handler = softReference.get()
        // A cleared reference drops the result silently.
        handler?.onResult(response)
    }

}

package o.com.soldavo.android.task.v2

import com.soldavo.android.ui8.activity.AuthenticationErrorActivity
import o.coil.ImageLoaders
import o.com.soldavo.android.auth.AuthenticationManager
import o.kotlin.InitializedLazyImpl
import o.okhttp3.Headers

/**
 * Authenticates off the UI thread and hands the AuthenticationManager.Response to the activity.
 */
class AuthenticateTask(
    val callback: AuthenticationErrorActivity?,
    val username: String,
    val password: String
) : Headers.Companion() {

    override suspend fun doInBackground(): Any? =
        (ImageLoaders.getInstance() as InitializedLazyImpl).authenticationManager
            .authenticate(username, password, true)

    override fun onPostExecute(result: Any?) {
        val authenticationResponse = result as AuthenticationManager.Response
        // callback must be non-null when the result arrives, or this throws.
        callback!!.onResult(authenticationResponse)
    }
}

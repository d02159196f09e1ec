/*
 * Handles the two authentication responses that follow a rendezvous token fetch. For type 0
 * (validation), an OK, auth, app-version or network status stops the validation runnable. An OK
 * with a bound callback also starts LogoutTask with the controller's type 1 handler and deletes
 * the stored tokens. Type 1 then receives that synchronization result and, on OK, refreshes the
 * splash image and fetches kinds through the controller's kinds handler, whose outcome decides
 * between onAuthenticated and onNoKindsSupportedError.
 */
package com.soldavo.android.controller.leanback

import android.database.sqlite.SQLiteOpenHelper
import com.soldavo.android.util.recacheSplashScreenImage
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.sqlite.LeanbackRendezvousTokenTableHelper
import com.soldavo.android.task.v2.LeanbackFetchKindsTask
import com.soldavo.android.task.v2.LogoutTask
import com.soldavo.android.ui.CallbackHandler

// handlerType 0 handles rendezvous validation, 1 handles user synchronization
class LeanbackAuthenticationResultHandler(
    @JvmField val impl: LeanbackAuthenticationControllerImpl,
    @JvmField val handlerType: Int
) : CallbackHandler {
    override fun onResult(result: Any?) {
        when (handlerType) {
            0 -> {
                val response = result as AuthenticationManager.Response
                // Statuses not listed here leave validateRendezvous untouched and report nothing.
                when (response.status) {
                    AuthenticationManager.Status.OK -> {
                        // validateRendezvous must already have been set by the token-fetch
                        // handler, or the !! throws.
                        impl.validateRendezvous!!.stopped = true
                        if (impl.callback != null) {
                            // The synchronization result comes back to this class through the
                            // handler with handlerType 1.
                            LogoutTask(impl.synchronizeUserCallbackHandler).execute()
                            val service = impl.db
                            val helper: SQLiteOpenHelper = service as LeanbackRendezvousTokenTableHelper
                            try {
                                // Deletes every stored token after a successful validation; a
                                // failed delete is ignored and the service is closed either way.
                                helper.readableDatabase.delete("LeanbackRendezvousToken", null, null)
                            } catch (t: Throwable) {
                            }
                            service.close()
                        }
                    }
                    AuthenticationManager.Status.AUTH_ERROR -> {
                        impl.validateRendezvous!!.stopped = true
                        impl.authenticationError(null)
                    }
                    AuthenticationManager.Status.APP_VERSION_ERROR -> {
                        impl.validateRendezvous!!.stopped = true
                        impl.callback?.onAppVersionError()
                    }
                    AuthenticationManager.Status.NETWORK_ERROR -> {
                        impl.validateRendezvous!!.stopped = true
                        impl.callback?.onNetworkError()
                    }
                    else -> {
                    }
                }
            }
            else -> {
                val response = result as AuthenticationManager.Response
                when (response.status) {
                    AuthenticationManager.Status.OK -> {
                        if (impl.callback != null) {
                            recacheSplashScreenImage()
                            // Kinds are fetched only while a callback is bound, so an unbound
                            // controller ends the chain here.
                            LeanbackFetchKindsTask(impl.fetchKindsCallbackHandler, 0).execute()
                        }
                    }
                    AuthenticationManager.Status.AUTH_ERROR -> impl.authenticationError(null)
                    AuthenticationManager.Status.APP_VERSION_ERROR -> impl.callback?.onAppVersionError()
                    AuthenticationManager.Status.NETWORK_ERROR -> {
                        impl.callback?.onNetworkError()
                        // When either the task or its job is null, nothing is cancelled.
                        impl.fetchRendezvousCodeTask?.job?.cancel()
                        // a network error is then also handled like any other failed status
                        impl.authenticationError(response.message)
                    }
                    else -> impl.authenticationError(response.message)
                }
            }
        }
    }
}

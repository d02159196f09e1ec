/*
 * Checks the network and the user's validity before running the account sync, then routes the sync
 * status to a matching handler. App-version and failure handling are launched on the main
 * dispatcher, while the other handlers run in the caller's coroutine.
 */
package com.soldavo.android.controller

import com.soldavo.android.util.launchUICoroutine

import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.service.Framework
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun HomeControllerImpl.syncRoutine() {
    try {
        if (!Framework.instance.isNetworkAvailable()) {
            launchUICoroutine {
                onNetworkErrorRoutine()
            }
            // Returning here skips the sync; the network error routine runs on its own UI
            // coroutine.
            return
        }
        // A visitor (no valid user) browses; the account sync would sign them out.
        if (!framework.user.isValid) {
            onUnauthenticatedBrowse()
            return
        }
        val response = authenticationManager.sync()
        when (response.status) {
            AuthenticationManager.Status.OK -> {
                onAuthTokenValid()
            }
            AuthenticationManager.Status.APP_VERSION_ERROR -> {
                val message = response.message
                CoroutineScope(Dispatchers.Main).launch { onAppVersionErrorRoutine(message) }
            }
            AuthenticationManager.Status.AUTH_ERROR -> {
                onAuthError()
            }
            else -> throw Exception()
        }
    } catch (e: Throwable) {
        // An unknown status reaches here through the thrown Exception, as do throws from the sync
        // or the handlers, and shows the generic sync error.
        CoroutineScope(Dispatchers.Main).launch { syncErrorRoutine() }
    }
}

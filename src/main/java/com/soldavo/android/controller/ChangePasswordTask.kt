/*
 * Sends the token and both password fields to the web service, then passes the response to the
 * controller's result method through a UI coroutine.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework
import com.soldavo.android.util.launchUICoroutine
import kotlinx.coroutines.CoroutineScope

internal class ChangePasswordTask(private val token: String, private val password: String, private val confirmPassword: String, private val impl: EmailPasswordControllerImpl) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = Framework.instance.webService.changePassword(token, password, confirmPassword)
            launchUICoroutine { impl.changePasswordResult(response) }
        } catch (t: Throwable) {
            // Any exception from the call leads to the generic error instead of the result method.
            launchUICoroutine(ChangePasswordErrorHandler(impl))
        }
    }
}

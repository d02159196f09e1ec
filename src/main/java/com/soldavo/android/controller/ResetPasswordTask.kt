/*
 * Asks the web service to send a password reset for the email, ignoring any returned value, and
 * queues the success handler; any exception queues the error handler instead.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework
import com.soldavo.android.util.launchUICoroutine
import kotlinx.coroutines.CoroutineScope

internal class ResetPasswordTask(private val email: String, private val impl: EmailPasswordControllerImpl) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            Framework.instance.webService.resetPassword(email)
            launchUICoroutine(ResetPasswordSuccessHandler(impl))
        } catch (t: Throwable) {
            launchUICoroutine(ResetPasswordErrorHandler(impl))
        }
    }
}

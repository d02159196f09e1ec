/*
 * Reports a failed password change by calling the login activity's generic error method, or does
 * nothing when the controller has no callback.
 */
package com.soldavo.android.controller

import com.soldavo.android.ui.activity.LoginActivity
import kotlinx.coroutines.CoroutineScope

internal class ChangePasswordErrorHandler(private val impl: EmailPasswordControllerImpl) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        impl.callback?.let {
            (it as LoginActivity).onChangePasswordGenericError()
        }
    }
}

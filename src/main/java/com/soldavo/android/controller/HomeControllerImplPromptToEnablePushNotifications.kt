/*
 * Suspend block asking the controller's callback to prompt the user to enable push notifications;
 * it does nothing without a callback.
 */
package com.soldavo.android.controller

import kotlinx.coroutines.CoroutineScope

class HomeControllerImplPromptToEnablePushNotifications(
    val controller: HomeControllerImpl
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        controller.callback?.onPromptToEnablePushNotifications()
    }
}

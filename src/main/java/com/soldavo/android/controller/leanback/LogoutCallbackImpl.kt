/*
 * Passes logout completion to the controller's current callback and clears logoutStarted, doing
 * nothing while no callback is bound.
 */
package com.soldavo.android.controller.leanback

import com.soldavo.android.task.v2.LogoutTask.LogoutCallback

internal class LogoutCallbackImpl(internal val impl: LeanbackAuthenticationControllerImpl) : LogoutCallback {
    override fun onLogoutComplete() {
        if (impl.callback != null) {
            impl.logoutStarted = false
            impl.callback!!.onLogoutComplete()
        }
    }
}

/*
 * Tells the login screen, if one is still attached, that the account lookup failed in a generic
 * way.
 */
package com.soldavo.android.controller

import com.soldavo.android.ui.activity.LoginActivity

internal class FindAccountErrorHandler(
    private val controller: EmailPasswordControllerImpl
) {

    fun run() {
        (controller.callback as LoginActivity?)?.onFoundAccountGenericError()
    }
}

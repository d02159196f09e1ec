/*
 * Fetches the email linked to a library card, blocking the calling thread, then passes the
 * response or any thrown error to a handler through launchUICoroutine.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.UILibrary
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.webservices.manager.WebServiceImpl

internal class FindAccountCoroutine(
    private val controller: EmailPasswordControllerImpl,
    private val uiLibrary: UILibrary,
    private val libraryCardNumber: String
) {

    fun run() {
        try {
            val response = (controller.webService as WebServiceImpl).fetchEmail(uiLibrary.id, libraryCardNumber)
            launchUICoroutine { FindAccountResponseHandler(response, controller).run() }
        } catch (throwable: Throwable) {
            // A failed cast or a failed request both end up here.
            launchUICoroutine { FindAccountErrorHandler(controller).run() }
        }
    }
}

/*
 * Suspend block handing the stored web content to the controller's callback, if one is attached.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.WebContent
import kotlinx.coroutines.CoroutineScope

class HomeControllerImplDisplayTermsOfUse(
    val controller: HomeControllerImpl,
    val webContent: WebContent
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // The scope is ignored, and a missing callback makes the result null.
        return controller.callback?.onDisplayTermsOfUse(webContent)
    }
}

/*
 * Suspend block reporting a failed terms review as a generic error, passing false to the
 * controller's callback.
 */
package com.soldavo.android.controller

import kotlinx.coroutines.CoroutineScope

class HomeControllerImplNotifyTermsReviewFailure(
    val controller: HomeControllerImpl
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        return controller.callback?.onGenericError(false)
    }
}

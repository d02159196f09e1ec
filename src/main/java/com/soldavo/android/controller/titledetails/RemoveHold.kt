/*
 * Cancels a hold through the web service, then refetches the title and, on the main thread,
 * reports success and refreshes widgets; failures go to the cancel-hold failure callback.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Title
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.fetchTitleById
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.ResponseStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun TitleDetailsControllerImpl.removeHoldCoroutine(title: Title) {
    try {
        // Television titles keep the hold record on the title itself; other titles use the first
        // content's record, and a null record throws into the catch below.
        val webServiceResponse = webService.cancelHold(
            Framework.instance.user.userId,
            if (title.kindName === KindName.TELEVISION) title.holdRecord!! else title.contents[0].holdRecord!!
        )
        // Only OK_NO_RESPONSE counts as success; a response that isn't a GenericResponse throws
        // and is reported through the catch.
        if ((webServiceResponse as GenericResponse).status != ResponseStatus.OK_NO_RESPONSE) {
            handleFailureWithAction(webServiceResponse) {
                callback?.onCancelHoldFailed(it)
            }
            return
        }
        // If the refetch returns null, the old title stays: the screen and the widgets are not
        // told, and no failure callback runs.
        val refreshedTitle: Title? = fetchTitleById(title.id)
        if (refreshedTitle != null) {
            this.title = refreshedTitle
            CoroutineScope(Dispatchers.Main).launch { CancelHoldSuccessNotifier(this@removeHoldCoroutine).run(); notifyWidgets() }
        }
    } catch (e: Throwable) {
        handleFailureWithAction(null) {
            callback?.onCancelHoldFailed(it)
        }
    }
}

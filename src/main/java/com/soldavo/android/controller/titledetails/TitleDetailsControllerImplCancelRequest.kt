/*
 * Cancels the hold on a title, then reloads the title and notifies the UI on the main thread.
 * Television titles keep their hold record on the title itself, and other titles keep it on their
 * first content.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Title
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.fetchTitleById
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun TitleDetailsControllerImpl.cancelRequestCoroutine(title: Title) {

    try {

        val holdRecord = if (title.kindName == KindName.TELEVISION) {
            title.holdRecord
        } else {
            title.contents[0].holdRecord
        }

        // A null hold record or an empty contents list throws here and ends in the failure handler
        // after the catch.
        val response = (webService as WebServiceImpl).cancelTitleRequest(Framework.instance.user.userId, holdRecord!!)
        // Only OK_NO_RESPONSE counts as success; any other status goes to the failure handler
        // along with the response.
        if ((response as GenericResponse).status != ResponseStatus.OK_NO_RESPONSE) {
            handleFailureWithAction(response, TitleDetailsActionFailureCallback(this, 2))
            return
        }

        val updatedTitle = fetchTitleById(title.id)
        if (updatedTitle != null) {
            this.title = updatedTitle

            CoroutineScope(Dispatchers.Main).launch {
                cancelRequestCallback()
            }
        }
        return

    } catch (ignored: Throwable) {
    }
    handleFailureWithAction(null, TitleDetailsActionFailureCallback(this, 3))
}

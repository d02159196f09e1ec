/*
 * Snoozes a title's hold through the web service and, on an OK status, reloads the title and
 * reports it to the callback on the main thread. Non-OK replies and exceptions both go through
 * fail, which hands the response, or null, to handleFailureWithAction.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Title
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.fetchTitleById
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun TitleDetailsControllerImpl.snoozeHoldCoroutine(_title: Title) {
    // Every failure reports onSnoozeHoldFailed. A null response marks an exception rather than a
    // server reply.
    val fail: (response: Response?) -> Unit = { response ->
        handleFailureWithAction(response) {
            callback?.onSnoozeHoldFailed(it)
        }
    }
    runCatching {
        // Television titles use the title's own hold record, other kinds the first content's. An
        // empty contents list on a non-television title, or a null record at the !! below, throws
        // and so ends in fail(null).
        val holdRecord = if (_title.kindName == KindName.TELEVISION) _title.holdRecord else _title.contents[0].holdRecord
        val userId = Framework.instance.user.userId
        val response = (webService as WebServiceImpl).snoozeHold(userId, holdRecord!!)
        when ((response as GenericResponse).status) {
            ResponseStatus.OK -> {
                val title = fetchTitleById(_title.id.toLong())
                // When the refetch yields null, neither the success nor the failure callback runs.
                title?.run {
                    // Assigned before the launch because the main-thread block reads the
                    // controller's title property, not the fetched local.
                    this@snoozeHoldCoroutine.title = this@run
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onSnoozeHoldSuccessful(
                            this@snoozeHoldCoroutine.title,
                            this@snoozeHoldCoroutine.title.contents[0]
                        )
                    }
                }
            }
            else -> fail(response)
        }
    }.getOrElse {
        // handle error
        fail(null)
    }
}

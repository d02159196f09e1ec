package com.soldavo.android.controller.titledetails

import androidx.leanback.graphics.BoundsRule
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.WebContent
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.util.fetchTitleById
import com.squareup.picasso.LruCache
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.webservices.GenericResponse
import o.com.soldavo.android.webservices.OkWithDataResponse
import o.com.soldavo.android.webservices.ResponseStatus
import o.com.soldavo.android.webservices.manager.WebServiceImpl
import o.kotlinx.coroutines.CoroutineScope
import o.kotlinx.coroutines.Dispatchers
import o.kotlinx.coroutines.launch

internal class TitleDetailsControllerImpl : TitleDetailsController {

    private suspend fun cancelSuspendedHoldBody(title: Title) {
        try {
            // Television titles keep the hold record on the title itself, while others keep it on
            // their first content, so contents must not be empty.
            val record = (if (title.kindName == KindName.TELEVISION) {
                title.holdRecord
            } else {
                (title.contents[0] as Content).holdRecord
            })
            val response =
                    (webService as WebServiceImpl).unsuspendHold(Framework.instance.user.userId, record!!)
            // Success here means status OK. Any other status is handed to the failure handler with
            // a retry on the current title.
            if ((response as GenericResponse).status != ResponseStatus.OK) {
                handleFailureWithAction(response) { cancelSuspendedHold(this.title) }
                return
            }
            val titleById = fetchTitleById(title.id.toLong())
            // When the refetch yields nothing, the method returns without notifying success or
            // failure, and the stored title stays as it was.
            if (titleById == null) {
                return
            }
            this.title = titleById
            // The callback is always delivered on the main dispatcher.
            CoroutineScope(Dispatchers.Main).launch {
                notifyCancelSuspendHoldSuccessful()
            }
        } catch (
                t: Throwable) { handleFailureWithAction(null) { cancelSuspendedHold(this.title) }
        }
    }

    private fun notifyCancelSuspendHoldSuccessful() {
        callback?.onCancelSuspendHoldSuccessful(title, title.contents[0] as Content)
    }

    private suspend fun declineHoldBody(title: Title) {
        try {
            val holdRecord = (if (title.kindName == KindName.TELEVISION) {
                title.holdRecord
            } else {
                (title.contents[0] as Content).holdRecord
            })
            val response = (webService as WebServiceImpl).declineHold(Framework.instance.user.userId, holdRecord!!)
            // Declining counts as success only on OK_NO_RESPONSE, unlike unsuspending, which
            // expects OK; any other status goes to the failure handler.
            if ((response as GenericResponse).status != ResponseStatus.OK_NO_RESPONSE) {
                handleFailureWithAction(response) { declineHold(this.title) }
                return
            }
            val titleById = fetchTitleById(title.id.toLong())
            if (titleById == null) {
                return
            }
            this.title = titleById
            CoroutineScope(Dispatchers.Main).launch {
                notifyDeclineHoldSuccessful()
            }
        } catch (
                t: Throwable) { handleFailureWithAction(null) { declineHold(this.title) }
        }
    }

    private fun notifyDeclineHoldSuccessful() {
        callback?.onDeclineHoldSuccessful(title, title.contents[0] as Content)
    }

    private suspend fun declineTermsOfUse(termsDoc: WebContent) {
        BoundsRule(
                termsOfUseRepository,
                termsDoc,
                businessAnalyticsService,
                LruCache(20, this)
        ).invoke()
    }

    private suspend fun fetchAlsoBorrowedTitles() {
        try {
            // A response that is not OkWithDataResponse fails the cast; the catch below drops
            // that, like any other error, with no callback.
            val data =
                    ((webService as WebServiceImpl).getAlsoBorrowedTitles(title.id.toLong()) as OkWithDataResponse<List<TitleListItem>>).data
            // An empty list sends no callback.
            if (data.isNotEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    notifyAlsoBorrowedLoaded(data)
                }
            }
        } catch (t: Throwable) {
        }
    }

    private fun notifyAlsoBorrowedLoaded(titles: List<TitleListItem>) {
        callback?.onAlsoBorrowedLoaded(titles)
    }
}

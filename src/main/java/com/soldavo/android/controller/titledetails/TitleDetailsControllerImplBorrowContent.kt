/*
 * Borrows one content of the controller's title, then picks what to play and hands the UI
 * completion to the main thread. A success response yields the tutorial type and refreshes lending
 * attributes. An error response is logged to analytics and passed to the failure handler. Any
 * other response or any exception ends in TitleDetailsBorrowFailureHandler for the content id.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.BorrowResponse
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.TutorialType
import com.soldavo.android.controller.TitleDetailsBorrowFailureHandler
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.findContent
import com.soldavo.android.util.getTutorialType
import com.soldavo.android.util.refreshTitleLendingAttributes
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun TitleDetailsControllerImpl.borrowContentCoroutine(contentId: Long) {

    val tutorialType: TutorialType
    val contentToPlay: Content?

    try {

        val user = Framework.instance.user
        // The cast assumes the WebServiceImpl implementation; any other type throws and lands in
        // the catch below.
        val response = (webService as WebServiceImpl).borrowContentForUser(contentId, user.patronId, user.userId)

        tutorialType = when (response) {
            is OkWithDataResponse<*> -> {
                getTutorialType(response.data as BorrowResponse, title)
            }
            is ErrorResponse -> {
                businessAnalyticsService.onBorrowFailure(title, contentId, response.errorMessage)
                handleFailureWithAction(response, TitleDetailsActionFailureCallback(this, 1))
                // Returns from the whole coroutine, so no lending refresh or playback follows an
                // error response.
                return
            }
            else -> throw Exception()
        }

        refreshTitleLendingAttributes(title)

        // Television titles with LicenseType.NONE use the borrowed episode; other titles (a series
        // lent as a whole among them) use their first content, which throws if contents is empty.
        contentToPlay = if (title.kindName == KindName.TELEVISION && title.licenseType == LicenseType.NONE) {
            findContent(title, contentId)
        } else {
            title.contents[0]
        }
        // A content missing from the title is turned into an exception so it reaches the same
        // borrow failure handler.
        if (contentToPlay == null) {
            throw Exception()
        }

        logSuccessfulBorrow(contentToPlay)

        // The launch is not awaited, so this function returns before the completion runs on the
        // main thread.
        CoroutineScope(Dispatchers.Main).launch {
            borrowContentCompletion(contentToPlay, tutorialType)
        }

    } catch (ex: Throwable) {
        handleFailureWithAction(null, TitleDetailsBorrowFailureHandler(this, contentId))
    }
}

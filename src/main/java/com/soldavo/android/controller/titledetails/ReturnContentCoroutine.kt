/*
 * Returns one borrowed content item through an authenticated DELETE request and reports the
 * outcome to the controller's callback on the main thread. On an OK status it syncs playable
 * contents, refreshes the title's lending attributes and passes the chosen content to the success
 * lambda, which notifies widgets before calling onReturnSuccessful. A non-OK ErrorResponse with a
 * non-blank message is reported with that message. Every other failure, thrown or not, ends in the
 * outer getOrElse with the generic error string.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.findContent
import com.soldavo.android.util.refreshTitleLendingAttributes
import com.soldavo.android.util.syncPlayableContents
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun TitleDetailsControllerImpl.returnContentCoroutine(_contentId: Long) {
    shutdownStatusUpdatingRunnable()
    val success: (content: Content) -> Unit = { content ->
        CoroutineScope(Dispatchers.Main).launch {
            notifyWidgets()
            callback?.onReturnSuccessful(title, content)
        }
    }
    val fail: (errorMessage: String) -> Unit = { errorMessage ->
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onReturnFailed(errorMessage)
        }
    }

    runCatching {
        val (userId, patronId) = with(Framework.instance.user) { userId to patronId }
        val restWebService = (webService as WebServiceImpl).restWebService
        // An exception from the HTTP call becomes a default ErrorResponse, so it reaches the
        // non-OK branch instead of the outer handler.
        val response = runCatching {
            restWebService.httpClient.execute(
                Request(
                    method = Method.DELETE,
                    url = restWebService.urlProvider.returnContentUrl(userId, patronId, _contentId),
                    useAuthToken = true
                )
            )
        }.getOrElse { ErrorResponse() }

        when ((response as GenericResponse).status) {
            ResponseStatus.OK -> {
                syncPlayableContents()

                // refresh the title's lending attributes
                refreshTitleLendingAttributes(title)

                // Only a television title with no license type looks the content up by the
                // returned id; otherwise the first content is used. A null lookup or an empty
                // contents list ends in the generic error.
                val returnedContent = if (title.kindName == KindName.TELEVISION && title.licenseType == LicenseType.NONE) {
                    findContent(title, _contentId)
                } else {
                    // only return first content
                    title.contents[0]
                }

                returnedContent?.let(success) ?: throw Exception()
            }

            else -> {
                if (response is ErrorResponse && response.errorMessage.isNotBlank()) {
                    fail(response.errorMessage)
                } else {
                    // Throwing hands a blank message or a non-ErrorResponse to the outer
                    // getOrElse.
                    throw Exception()
                }
            }
        }
    }.getOrElse {
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onReturnFailed(frameworkService.getString(R.string.generic_error))
        }
    }
}

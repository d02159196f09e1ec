/*
 * Sends a title request for the prompt's title by POSTing to the patron title-requests URL with
 * the auth token. The mapper is built with 4 here, where the hold flow uses 1. handleResponse maps
 * the reply to an ActionState, which is stored in the caller's result ref. Exceptions other than
 * those from the HTTP call lead to handleFailureWithAction with code 3. The finally block logs
 * request_successful or request_failure every time run exits.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatMessage
import kotlin.jvm.internal.Ref
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.util.base.Joiner
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.HoldsResponseMapper
import com.soldavo.android.webservices.manager.WebServiceImpl

class ChatAssistantControllerPlaceRequest(
    private val controller: ChatAssistantController,
    private val promptTitle: ChatMessage.ResponseTitle,
    private val result: Ref.ObjectRef<ActionState?>
) {
    suspend fun run() {
        try {
            try {
                val user = controller.framework.user
                val userId = user.userId
                val patronId = user.patronId
                val titleId = promptTitle.id.toLong()
                // If webService is not a WebServiceImpl, the cast throws and control passes to the
                // outer catch.
                val holdsWebService = (controller.webService as WebServiceImpl).holdsWebService
                // A failed call is passed on as an empty error response
                val response: Response = try {
                    holdsWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = holdsWebService.urlProvider
                                .userPatronTitleRequestsUrl(userId, patronId, titleId.toString()),
                            useAuthToken = true,
                            responseParser = HoldsResponseMapper(holdsWebService, 4)
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // result is assigned only here, so a throw before this line leaves whatever value
                // the caller put in it.
                result.element = controller.handleResponse(promptTitle, response)
            } catch (ignored: Throwable) {
                controller.handleFailureWithAction(
                    null,
                    ChatAssistantControllerEmitActionFailure(controller, promptTitle, 3)
                )
            }
        } finally {
            // Only SUCCESS counts as success, so null or FAILURE both end up logged as
            // request_failure.
            if (result.element == ActionState.SUCCESS) {
                controller.analytics.onChatActionStatus("request_successful", promptTitle)
            } else {
                controller.analytics.onChatActionStatus("request_failure", promptTitle)
            }
        }
    }
}

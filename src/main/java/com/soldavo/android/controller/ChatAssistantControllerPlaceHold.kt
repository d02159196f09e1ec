/*
 * Places a hold on the prompt's title for the signed-in user and patron by POSTing to the patron
 * holds URL with the auth token. The controller's handleResponse then turns the reply into an
 * ActionState. That state is written into the shared result ref so the caller can read it after
 * run returns. Any throw outside the HTTP call goes to handleFailureWithAction. The finally block
 * logs hold_successful or hold_failure whichever way run ends.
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

class ChatAssistantControllerPlaceHold(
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
                // A webService that is not a WebServiceImpl makes this cast throw, which the outer
                // catch routes to the failure action.
                val holdsWebService = (controller.webService as WebServiceImpl).holdsWebService
                // A failed call is passed on as an empty error response
                val response: Response = try {
                    holdsWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = holdsWebService.urlProvider
                                .userPatronHoldsUrl(userId, patronId, titleId.toString()),
                            useAuthToken = true,
                            responseParser = HoldsResponseMapper(holdsWebService, 1)
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // This is the only write to result, so if an earlier step throws, it keeps the
                // value the caller gave it.
                result.element = controller.handleResponse(promptTitle, response)
            } catch (ignored: Throwable) {
                // The null first argument and the code 2 are passed as they stand; no ActionState
                // is recorded here.
                controller.handleFailureWithAction(
                    null,
                    ChatAssistantControllerEmitActionFailure(controller, promptTitle, 2)
                )
            }
        } finally {
            // A null result, as when handleResponse was never reached, falls to the failure branch
            // and is logged as hold_failure.
            if (result.element == ActionState.SUCCESS) {
                controller.analytics.onChatActionStatus("hold_successful", promptTitle)
            } else {
                controller.analytics.onChatActionStatus("hold_failure", promptTitle)
            }
        }
    }
}

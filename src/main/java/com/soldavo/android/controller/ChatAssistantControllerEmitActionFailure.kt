/*
 * Turns a chat title into a callback that takes an error built by
 * ChatAssistantController.handleFailureWithAction and emits a FAILURE ActionResult for that title
 * on the controller's actionResults flow. The emit is launched on the main dispatcher, so invoke
 * returns at once.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatMessage.ResponseTitle
import com.soldavo.android.bean.ErrorResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reports a failed action on the main thread; [kind] tells which action it belongs to.
 */
internal class ChatAssistantControllerEmitActionFailure(
    private val controller: ChatAssistantController,
    private val promptTitle: ResponseTitle,
    private val kind: Int
) : Function1<ErrorResponse, Unit> {

    override fun invoke(errorResponse: ErrorResponse) {
        // Every branch, else included, emits the same FAILURE result, so the kind passed by
        // callers does not change what collectors receive.
        when (kind) {
            0 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    controller._actionResult.emit(ActionResult(ActionState.FAILURE, promptTitle, errorResponse))
                }
            }
            1 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    controller._actionResult.emit(ActionResult(ActionState.FAILURE, promptTitle, errorResponse))
                }
            }
            2 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    controller._actionResult.emit(ActionResult(ActionState.FAILURE, promptTitle, errorResponse))
                }
            }
            else -> {
                CoroutineScope(Dispatchers.Main).launch {
                    controller._actionResult.emit(ActionResult(ActionState.FAILURE, promptTitle, errorResponse))
                }
            }
        }
    }
}

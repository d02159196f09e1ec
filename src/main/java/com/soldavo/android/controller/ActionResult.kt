/*
 * Holds an action's state with an optional chat message and an optional error response.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.ErrorResponse

data class ActionResult(
    val state: ActionState,
    val message: ChatMessage?,
    val errorResponse: ErrorResponse?
)

/*
 * Sends the generic error string to the controller's callback. Nothing happens when no callback is
 * set.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework

import com.soldavo.android.R

class BookmarkErrorNotification(
    private val impl: AudiobookPlayerControllerImpl
    ) {
    suspend fun run() {
        impl.callback?.onError(Framework.getString(R.string.generic_error))
    }
}

/*
 * Passes the media controller's extras to the given callback, or Bundle.EMPTY when there is no
 * controller or no extras.
 */
package com.soldavo.android.controller

import android.os.Bundle

class MetaDataExtras(
    private val callback: AudiobookPlayerControllerImpl.AudiobookMediaControllerCallback,
    private val impl: AudiobookPlayerControllerImpl
    ) {
    suspend fun run() {
        callback.onExtras(impl.mediaController?.extras ?: Bundle.EMPTY)
    }
}

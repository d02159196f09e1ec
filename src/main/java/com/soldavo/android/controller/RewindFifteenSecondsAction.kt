/*
 * Sends the media session a rewind custom action when controls exist.
 */
package com.soldavo.android.controller

class RewindFifteenSecondsAction(
    private val impl: AudiobookPlayerControllerImpl
) {

    fun run() {
        impl.transportControls?.sendCustomAction("MEDIA_SESSION_COMMAND_REWIND_15", null)
    }

}

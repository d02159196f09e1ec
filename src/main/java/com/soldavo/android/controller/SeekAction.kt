/*
 * Seeks to the given position in seconds; any Throwable from the seek is discarded.
 */
package com.soldavo.android.controller

class SeekAction (
    private val impl: AudiobookPlayerControllerImpl,
    private val positionInSeconds: Int
) {

    fun run() {
        try {
            impl.doSeek(positionInSeconds)
        } catch (e: Throwable) {
            // ignore
        }
    }

}

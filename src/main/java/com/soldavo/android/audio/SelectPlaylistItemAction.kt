/*
 * Plays the item at the given index on a UI coroutine, unless the service reports that terms are
 * required.
 */
package com.soldavo.android.audio

import com.soldavo.android.util.launchUICoroutine

internal class SelectPlaylistItemAction(private val service: AudioService,
                                       private val index: Int) {
    suspend operator fun invoke() {
        if (!service.isTermsRequired()) {
            launchUICoroutine {
                service.playItemAtIndex(index)
            }
        }
    }
}

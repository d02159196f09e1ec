/*
 * Forwards a chapter to the controller's callback; nothing happens when no callback is set.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.AudiobookChapter

class SelectChapterAction(
    private val impl: AudiobookPlayerControllerImpl,
    private val chapter: AudiobookChapter
) {

    fun run() {
        impl.callback?.onChaptersListItemSelected(chapter)
    }

}

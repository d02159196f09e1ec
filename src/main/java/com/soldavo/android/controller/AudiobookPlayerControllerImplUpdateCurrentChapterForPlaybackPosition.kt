/*
 * Advances to the next chapter once the position reaches its start; it moves at most one chapter
 * per call, and only forward.
 */
package com.soldavo.android.controller

internal suspend fun AudiobookPlayerControllerImpl.updateCurrentChapterForPlaybackPosition(positionInSeconds: Int) {
    try {
        if (currentChapterIndex < this.chapterList.size - 1 && positionInSeconds >= this.chapterList[currentChapterIndex + 1].chapterStart) {
            selectChapter(this.chapterList[currentChapterIndex + 1])
        }
    } catch (ignored: Throwable) {
    }
}

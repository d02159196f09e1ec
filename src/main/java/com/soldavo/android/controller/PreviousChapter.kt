package com.soldavo.android.controller

/**
 * Within three seconds of a chapter's start this goes back one chapter. Otherwise it restarts the
 * current chapter.
 */
internal suspend fun AudiobookPlayerControllerImpl.previousChapter() = try {
    // Within the first three seconds of a chapter, step back to the chapter before it
    if (positionInSeconds(mediaController!!) <= chapterList[currentChapterIndex].chapterStart + 3) {
        if (currentChapterIndex > 0) {
            currentChapterIndex--
        }
    }
    selectChapter(chapterList[currentChapterIndex])
    doSeek(chapterList[currentChapterIndex].chapterStart)
} catch (t: Throwable) {
}

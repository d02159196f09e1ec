/*
 * Jumps to a chapter by splitting its href into a spine index and an anchor id, then loading that
 * location.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

fun ReflowableEbookControllerImpl.onChapterSelected(chapter: Chapter) {
    val spineIndex = getSpineIndexFromUrl(chapter.href)
    val anchorId = extractAnchorIdFromUrl(chapter.href)

    loadLocation(
            spineIndex = spineIndex,
            anchorId = anchorId
    )
}

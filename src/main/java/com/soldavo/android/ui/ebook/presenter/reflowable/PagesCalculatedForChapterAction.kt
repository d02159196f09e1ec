/*
 * Collects page counts one chapter at a time, appending each count to pagination and then asking
 * the controller for the next chapter.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

internal class PagesCalculatedForChapterAction(
        private val chapterSpineIndex: Int,
        private val pagesInChapter: Int,
        private val impl: ReflowableEbookControllerImpl
) {
    suspend fun run() {
        with(impl) {
            // Counts for any chapter other than the one being calculated are dropped.
            if (chapterSpineIndex != pageCalculationSpineIndex) {
                return
            }

            pagination.add(pagesInChapter)

            innerCalculatePagesForNextChapter()
        }
    }
}

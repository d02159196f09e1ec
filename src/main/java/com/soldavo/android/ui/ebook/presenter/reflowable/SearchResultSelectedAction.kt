/*
 * Opens a search result by building a full EPUB CFI from its spine item and chapter-relative CFI,
 * then loading it.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

internal class SearchResultSelectedAction(
        private val impl: ReflowableEbookControllerImpl,
        private val searchResult: SearchResult
) {
    suspend fun run() {
        val spineIndex = searchResult.spineIndex
        val spineItem = impl.ebook.spine[spineIndex]

        // CFI steps count children in even numbers, so spine index 0 gives /6/2[id] and index 2
        // gives /6/6[id].
        val spineLocation = "/6/${(spineItem.index + 1) * 2}[${spineItem.id}]"

        val cfi = "epubcfi($spineLocation!${searchResult.cfi})"

        impl.loadLocation(spineIndex, 0, 0, cfi, false, true, "")
    }
}

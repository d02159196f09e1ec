/*
 * Jumps to a selected highlight by loading a bookmark location at its CFI.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

internal class HighlightSelectedAction(
        private val impl: ReflowableEbookControllerImpl,
        private val highlight: HighlightListItem
) {
    suspend fun run() = impl.innerLoadBookmark(highlight.cfi)
}

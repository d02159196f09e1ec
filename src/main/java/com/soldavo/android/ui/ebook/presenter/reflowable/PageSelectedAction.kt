package com.soldavo.android.ui.ebook.presenter.reflowable

internal class PageSelectedAction(
        private val impl: ReflowableEbookControllerImpl,
        private val page: Int
) {
    suspend fun run() {
        // Loads by page alone: zero spine and offset, an empty CFI and anchor.
        impl.loadLocation(0, 0, page, "", false, false, "")
    }
}

package com.soldavo.android.ui.ebook.presenter.reflowable

class LoadPreviousChapter internal constructor(private val controller: ReflowableEbookControllerImpl) {
    internal suspend fun run() {
        val index = controller.currentSpineIndex - 1
        // lastPage opens the previous chapter at its last page.
        controller.loadLocation(index, lastPage = true)
    }
}

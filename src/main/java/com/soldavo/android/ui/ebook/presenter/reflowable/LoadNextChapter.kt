/*
 * Asks the controller to load the spine item after the current spine index; it must run inside a
 * coroutine.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

class LoadNextChapter internal constructor(private val controller: ReflowableEbookControllerImpl) {
    internal suspend fun run() {
        val index = controller.currentSpineIndex + 1
        controller.loadLocation(index)
    }
}

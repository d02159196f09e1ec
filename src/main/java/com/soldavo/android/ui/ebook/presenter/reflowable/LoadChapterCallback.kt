/*
 * Forwards the stored chapter title and URL to the controller's callback, and does nothing when no
 * callback is set.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

class LoadChapterCallback internal constructor(private val controller: ReflowableEbookControllerImpl,
                                               private val title: String,
                                               private val url: String) {
    internal fun run() {
        controller.callback?.loadChapter(title, url)
    }
}

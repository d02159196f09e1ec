/*
 * Calls the controller's postAllBookmarks and adds no logic of its own.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

class PostAllBookmarks internal constructor(private val controller: ReflowableEbookControllerImpl) {
    internal fun run() {
        controller.postAllBookmarks()
    }
}

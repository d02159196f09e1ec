/*
 * Calls the controller's postAllHighlights and adds no logic of its own.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

class PostAllHighlights internal constructor(private val controller: ReflowableEbookControllerImpl) {
    internal fun run() {
        controller.postAllHighlights()
    }
}

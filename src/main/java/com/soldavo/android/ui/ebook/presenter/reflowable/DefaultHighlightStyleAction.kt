/*
 * Reports the resource manager's default highlight style to the controller's callback, if one is
 * set.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

internal class DefaultHighlightStyleAction(
        private val impl: ReflowableEbookControllerImpl
) {
    fun run() {
        impl.apply {
            impl.callback?.onDefaultHighlightStyleChanged(ebookResourceManager.defaultHighlightStyle)
        }
    }
}

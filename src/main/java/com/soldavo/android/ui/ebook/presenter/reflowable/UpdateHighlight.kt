/*
 * Public entry point that passes the highlight straight to the internal update.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

suspend fun ReflowableEbookControllerImpl.updateHighlight(highlight: Highlight) {
    internalUpdateHighlight(highlight)
}

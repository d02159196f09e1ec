/*
 * Restyles the stored highlight with the given CFI, or reports a highlight failure on the main
 * thread.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun ReflowableEbookControllerImpl.updateHighlightStyle(cfi: String, style: HighlightStyle) {
    try {
        (highlights.find {
            it.cfi == cfi
        } ?: throw Exception()).let {
            internalUpdateHighlight(it.copy(decoration = style))
        }
    } catch (e: Throwable) {
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onHighlightFailure()
        }
    }
}

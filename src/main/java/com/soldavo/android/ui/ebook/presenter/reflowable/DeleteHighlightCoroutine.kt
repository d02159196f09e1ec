/*
 * Removes the highlight with the same cfi from the in-memory list, deletes it from the data source
 * and reposts all highlights. Any failure runs the failure callback on the main dispatcher.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun deleteHighlightCoroutine(impl: ReflowableEbookControllerImpl, highlight: Highlight) {
    try {
        val index = impl.highlights.indexOfFirst { it.cfi == highlight.cfi }
        if (index >= 0 && index < impl.highlights.size) {
            impl.highlights.removeAt(index)
        }
        impl.ebookDataSource.removeHighlight(highlight)
        impl.postAllHighlights()
    } catch (t: Throwable) {
        CoroutineScope(Dispatchers.Main).launch {
            deleteHighlightFailureCoroutine(impl)
        }
    }

}

/*
 * Replaces the highlights listed for deletion with one new highlight at the given cfi, carrying
 * their notes forward. Removed highlights leave the in-memory list at once, while their stored
 * copies are removed on the IO dispatcher without waiting. The saved highlight joins the list,
 * which is re-sorted before all highlights are posted. Any outer failure reports a highlight
 * failure on the main thread.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.content.res.Resources
import com.soldavo.android.R
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.launchUICoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun createHighlightCoroutine(
    impl: ReflowableEbookControllerImpl,
    deletedHighlightCfis: List<String>,
    cfi: String,
    pageInChapter: Int,
    snippet: String
) {
    try {
        val ebookHighlightNoteMaxCharacters =
            (impl.ebookResourceManager.resources as Resources).getInteger(R.integer.ebook_highlight_note_max_characters)
        val note = StringBuilder()
        // The loop variable shadows the cfi parameter, so inside the loop cfi names the highlight
        // being deleted.
        for (cfi in deletedHighlightCfis) {
            try {
                val index = impl.highlights.indexOfFirst { it.cfi == cfi }
                if (index >= 0 && index < impl.highlights.size) {
                    val deleted = impl.highlights.removeAt(index)
                    if (deleted.note.isNotBlank()) {
                        // Notes are separated by one newline, so "a" and "b" become "a\nb"; blank
                        // notes add nothing.
                        if (note.isNotBlank()) {
                            note.append("\n")
                        }
                        note.append(deleted.note)
                    }
                    launchSuspendOnDispatcher(Dispatchers.IO) {
                        impl.removeHighlight(deleted)
                    }
                }
            } catch (t: Throwable) {
                // a failure on one overlapped highlight doesn't stop the others
            }
        }
        val n = note.toString()
        val highlight = Highlight(
            "",
            System.currentTimeMillis(),
            cfi,
            impl.currentSpineIndex,
            pageInChapter,
            snippet,
            if (n.length > ebookHighlightNoteMaxCharacters) {
                n.substring(0, ebookHighlightNoteMaxCharacters)
            } else {
                n
            },
            impl.ebookResourceManager.getDefaultHighlightStyle()
        )
        impl.highlights.add(
            impl.ebookDataSource.addHighlight(
                highlight
            )
        )
        // The new highlight is added at the end, so the list is re-sorted by cfi before it is
        // posted.
        impl.highlights.sortWith(
            HighlightCfiComparator()
        )
        impl.postAllHighlights()
        launchUICoroutine {
            impl.notifyHighlightCreated(cfi)
        }
    } catch (t: Throwable) {
        CoroutineScope(Dispatchers.Main).launch {
            impl.notifyHighlightFailure()
        }
    }

}

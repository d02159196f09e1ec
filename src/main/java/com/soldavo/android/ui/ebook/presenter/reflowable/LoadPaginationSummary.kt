/*
 * Adds up page counts per spine item into running totals and posts the list to the callback on the
 * main thread.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadPaginationSummary internal constructor(private val controller: ReflowableEbookControllerImpl) {
    internal fun run() {
        // Any failure, such as a null ebook or pagination, skips the callback without reporting
        // it.
        try {
            // Titles are left empty when chapters outnumber spine items.
            val shouldUseChapterTitles = controller.ebook!!.spine.size < controller.ebook!!.chapters.size
            val summary = ArrayList<PaginationSummary>()
            var count = 0
            for (i in controller.ebook!!.spine.indices) {
                // Totals are cumulative: page counts 3 and 5 give 3, then 8.
                count += controller.pagination!![i]
                summary.add(PaginationSummary(if (shouldUseChapterTitles) "" else controller.ebook!!.spine[i]!!.title, count))
            }

            CoroutineScope(Dispatchers.Main).launch {
                controller.callback?.onPaginationSummaryLoaded(summary)
            }
        } catch (t: Throwable) {
            // don't care
        }
    }
}

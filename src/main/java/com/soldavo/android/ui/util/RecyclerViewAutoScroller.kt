/*
 * Auto-advances a RecyclerView every five seconds: a background loop waits, then posts a scroll to
 * the main thread, moving to the item past the last fully visible one or wrapping to the first.
 * Calling start again cancels the old loop, and setting paused ends it at its next check.
 */
package com.soldavo.android.ui.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RecyclerViewAutoScroller(val recyclerView: RecyclerView) {

    private val scrollDelay: Long = 5000

    /**
     * Kept so start can cancel the earlier loop before launching a new one.
     */
    internal var job: Job? = null

    internal var paused: Boolean = false

    fun start() {
        runCatching {
            paused = false
            runCatching { job?.cancel() }
            job = null
            job = CoroutineScope(Dispatchers.IO).launch {
                while (isActive) {
                    if (paused) {
                        break
                    }
                    // Catching here also swallows the cancellation thrown by delay; the loop still
                    // ends because isActive turns false.
                    runCatching {
                        delay(scrollDelay)
                        // A pause during the wait skips the scroll, and the loop exits at its top
                        // check.
                        if (paused) {
                            return@runCatching
                        }
                        // View calls must run on the main thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            runCatching {
                                val itemCount = recyclerView.adapter!!.itemCount
                                val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager)
                                        .findLastCompletelyVisibleItemPosition()
                                // With 10 items and item 3 last fully visible, this scrolls to 4;
                                // at 9 it wraps to 0.
                                if (lastVisibleItemPosition + 1 < itemCount) {
                                    recyclerView.smoothScrollToPosition(lastVisibleItemPosition + 1)
                                } else {
                                    recyclerView.smoothScrollToPosition(0)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}

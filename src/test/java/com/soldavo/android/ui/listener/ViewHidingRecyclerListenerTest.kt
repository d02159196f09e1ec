package com.soldavo.android.ui.listener

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The filter/sort bar over browse and search results slides up as the list scrolls
 * down, by at most its own height (48dp), and slides back as the list scrolls up.
 */
@RunWith(RobolectricTestRunner::class)
class ViewHidingRecyclerListenerTest {

    @Test
    fun barFollowsTheScrollWithinItsHeight() {
        val context = RuntimeEnvironment.getApplication()
        val barHeight = context.resources.displayMetrics.density * 48
        val bar = View(context)
        val list = RecyclerView(context)
        val listener = ViewHidingRecyclerListener(bar)

        listener.onScrolled(list, 0, 10)
        assertEquals(-10f, bar.translationY, 0.001f)

        listener.onScrolled(list, 0, 1000)
        assertEquals(-barHeight, bar.translationY, 0.001f)

        listener.onScrolled(list, 0, -5)
        assertEquals(-barHeight + 5, bar.translationY, 0.001f)

        listener.onScrolled(list, 0, -1000)
        assertEquals(0f, bar.translationY, 0.001f)
    }
}

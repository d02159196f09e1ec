/*
 * Scroll listener that slides a view up as a list scrolls down and back as it scrolls up, keeping
 * the accumulated offset in delta, clamped between minus the sort-filter bar height and zero.
 */
package com.soldavo.android.ui.listener

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R

class ViewHidingRecyclerListener(
    private val target: View
) : RecyclerView.OnScrollListener() {

    internal val maxTranslation = 0.0f
    private val minTranslation = target.context.resources.getDimension(R.dimen.search_sort_filter_bar_height) * -1

    internal var delta = 0.0f

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val offset = maxTranslation
        // Example: with a 48 px bar, dy 30 from 0 gives -30, and another 30 clamps to -48; offset
        // is zero, so translationY equals delta.
        if (dy > 0 && delta > minTranslation) {
            delta -= dy
            if (delta < minTranslation) {
                delta = minTranslation
            }
            target.translationY = delta - offset
        } else if (dy < 0 && delta < maxTranslation) {
            delta -= dy
            if (delta > maxTranslation) {
                delta = maxTranslation
            }
            target.translationY = delta - offset
        }
    }

}

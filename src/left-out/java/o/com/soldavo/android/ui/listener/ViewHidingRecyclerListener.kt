/*
 * Slides a target view up out of sight as the RecyclerView scrolls down and brings it back as it
 * scrolls up. The offset is kept in delta and clamped between minus the search/sort/filter bar
 * height and zero.
 */
package o.com.soldavo.android.ui.listener

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R

class ViewHidingRecyclerListener(private val target: View) : RecyclerView.OnScrollListener() {

    private val maxTranslation: Float = 0F
    private val minTranslation: Float = target.context.resources.getDimension(R.dimen.search_sort_filter_bar_height) * -1
    private var delta = 0F

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val transformMaxY = maxTranslation
        val transformMinY = minTranslation
        val animateTranslateTo = transformMaxY

        // With a 48px height: delta 0 and dy 30 give -30; another dy 30 gives -60, clamped to -48.
        if (dy > 0 && delta > transformMinY) {
            delta -= dy
            if (delta < transformMinY) {
                delta = transformMinY
            }
            target.translationY = delta - animateTranslateTo
        } else if (dy < 0 && delta < transformMaxY) {
            delta -= dy
            if (delta > transformMaxY) {
                delta = transformMaxY
            }
            target.translationY = delta - animateTranslateTo
        }
    }

}

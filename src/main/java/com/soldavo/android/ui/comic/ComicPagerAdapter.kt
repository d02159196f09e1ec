package com.soldavo.android.ui.comic

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import com.soldavo.android.R
import com.soldavo.android.ui8.widget.ZoomImageView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * One pager item: the zoomable image of a page or panel and the job loading its bitmap.
 */
class ComicAdapterPage(val imageView: ZoomImageView) {
    var job: Job? = null
}

/**
 * Shows the presenter's pages or panels, by its mode, one per position. Bitmaps come from the
 * controller; the item at initialPosition loads first and the others wait for it.
 */
class ComicPagerAdapter(val presenter: ComicBookPresenter, val initialPosition: Int) : PagerAdapter() {

    /** Live items by position, for the presenter's double tap lookup. */
    val cache = HashMap<Int, ComicAdapterPage>()
    private var initialJob: Job? = null

    override fun getCount(): Int =
        if (presenter.mode == ComicReaderMode.PAGE) presenter.pages.size else presenter.panels.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view == (item as ComicAdapterPage).imageView

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = ComicAdapterPage(ZoomImageView(presenter.activity, null))
        page.imageView.setZoomBoundsListener(presenter)
        container.addView(page.imageView)
        cache[position] = page
        val waitFor = initialJob
        page.job = presenter.activity.lifecycleScope.launch {
            if (position != initialPosition) waitFor?.join()
            val bitmap = if (presenter.mode == ComicReaderMode.PAGE) {
                presenter.controller.getPage(presenter.pages[position])
            } else {
                presenter.controller.getPanel(presenter.panels[position])
            }
            if (bitmap == null) {
                presenter.onError(presenter.activity.getString(R.string.generic_error))
            } else {
                page.imageView.setImageBitmap(bitmap)
            }
        }
        if (position == initialPosition) initialJob = page.job
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val page = item as ComicAdapterPage
        page.job?.cancel()
        container.removeView(page.imageView)
        // Dropping the bitmap lets its memory go; the double tap no longer finds a detached item.
        page.imageView.setImageBitmap(null)
        cache.remove(position)
    }
}

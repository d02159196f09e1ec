package com.soldavo.android.ui.comic

import androidx.viewpager.widget.ViewPager

/**
 * Keeps the pagination label and seek bar on the selected page or panel and reports the new
 * location to the controller.
 */
class PageChangeListener(
    val presenter: ComicBookPresenter,
    val adapter: ComicPagerAdapter,
    val readingDirection: ReadingDirection
) : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        presenter.pagination.text = "${position + 1}/${adapter.count}"
        presenter.seekBar.progress = position
        if (presenter.mode == ComicReaderMode.PAGE) {
            // A page keeps its first panel as the panel location, so panel mode resumes there.
            val firstPanel = presenter.pages[position].panels.firstOrNull()
            presenter.controller.onPageChanged(position, firstPanel?.index ?: 0)
        } else {
            val panel = presenter.panels[position]
            presenter.controller.onPageChanged(panel.page, panel.index)
        }
    }
}

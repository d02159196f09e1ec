/*
 * Reader callbacks for page changes, playback end and taps, plus OnBookmarkListener's.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

interface FixedLayoutCallbacks : OnBookmarkListener {

    fun onPageChanged(currentPage: Int, totalPages: Int)

    fun onPlaybackComplete()

    fun onPageTapped()

}

/*
 * Hosts two pages, cover art and track list, in a pager whose swiping is disabled, so pages change
 * only through navigateBack and updateSlide. The adapter asks each Slide to build its page, and
 * the Slide keeps that view so that later update calls can push playlist changes into the track
 * list and load the current cover. setCallbacks must run before the pages are built. The track
 * list slide asserts the listener is non-null, and the cover slide passes the load callback on
 * when it builds its image.
 */
package com.soldavo.android.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.soldavo.android.bean.AudioPlaybackData
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.ui8.widget.ViewPager
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.MusicPlayerView

class MusicViewPager : ViewPager {

    /**
     * Last index passed to update or updateSelectedTrack.
     */
    private var currentTrack: Int = 0

    lateinit var coverArtSlide: CoverArtSlide
    lateinit var trackListSlide: TrackListSlide

    /**
     * Read with a non-null assertion when the track list page is built.
     */
    internal var listener: MusicPlayerView.Callback? = null
    internal var onCoverImageLoaded: ObservableImageView.OnBitmapDrawableLoadedListener? =  null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        // List order fixes the page positions: cover art at 0, track list at 1.
        val slides = ArrayList<MusicViewPager.Slide>(2)

        coverArtSlide = CoverArtSlide(this, context)
        trackListSlide = TrackListSlide(this)

        slides.add(coverArtSlide)
        slides.add(trackListSlide)

        setAdapter(MusicPagerAdapter(this, slides))
        // Only code moves between pages, never the user's swipe.
        setScrollEnabled(false)
    }

    fun navigateBack(): Boolean {
        // Returns false on the first page so the caller can handle back itself; from page 1 it
        // moves to 0 and returns true.
        if (this.currentItem == 0) {
            return false
        }
        this.currentItem = this.currentItem - 1
        return true
    }

    fun setCallbacks(listener: MusicPlayerView.Callback, onCoverImageLoaded: ObservableImageView.OnBitmapDrawableLoadedListener) {
        this.listener = listener
        this.onCoverImageLoaded = onCoverImageLoaded
    }

    /**
     * A currentTrack outside playlist leaves the cover unchanged. The track list
     * is skipped while its page has not been built.
     */
    fun update(playlist: List<AudioPlaybackData>, currentTrack: Int, shuffleMode: ShuffleMode) {
        this.currentTrack = currentTrack
        val view = trackListSlide.view
        view?.update(playlist, currentTrack, shuffleMode)

        coverArtSlide.update(playlist.getOrNull(currentTrack))
    }

    fun updateSelectedTrack(currentTrack: Int, data: AudioPlaybackData?) {
        this.currentTrack = currentTrack
        // The track list gets null here, while the cover receives data below.
        trackListSlide.view?.updateSelectedTrack(currentTrack, null)
        // The page count stays at 2, so this only asks the pager to refresh its existing pages.
        adapter?.notifyDataSetChanged()

        coverArtSlide.update(data)
    }

    fun updateSlide(showTracks: Boolean) {
        currentItem = if (showTracks) 0 else 1
    }

    class MusicPagerAdapter(pager: MusicViewPager, private val slides: ArrayList<MusicViewPager.Slide>) : PagerAdapter() {

        private val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(pager.context)
        }

        override fun destroyItem(pager: ViewGroup, position: Int, `object`: Any) {
            // Page keys are the container views themselves, so removing the key removes the page.
            pager.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return slides.size
        }

        override fun instantiateItem(pager: ViewGroup, position: Int): Any {
            // The slide adds its container to the pager itself and returns that same view as the
            // page key.
            return slides[position].getView(inflater, pager as androidx.viewpager.widget.ViewPager)
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            // Identity check, matching the view returned by instantiateItem.
            return view === o
        }

    }

    interface Slide {
        fun getView(inflater: LayoutInflater, pager: androidx.viewpager.widget.ViewPager): LinearLayout
    }

    class TrackListSlide
        internal constructor(private val musicPager: MusicViewPager) : MusicViewPager.Slide {

        // Null until getView runs, so update calls skip the list until then.
        internal var view: TrackList? = null

        override fun getView(inflater: LayoutInflater, pager: androidx.viewpager.widget.ViewPager): LinearLayout {
            val trackListContainer: LinearLayout
            val trackListContainerLayoutParams: LinearLayout.LayoutParams
            val density = musicPager.resources.displayMetrics.density
            // Density is truncated before multiplying, so at density 2.625 the margin is 15 × 2 =
            // 30 px.
            val margin = 15 * density.toInt()

            trackListContainer = LinearLayout(musicPager.context)
            trackListContainerLayoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The container fills the pager, and the list inside it gets the side margins below.
            trackListContainer.layoutParams = ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
            pager.addView(trackListContainer)
            trackListContainerLayoutParams.setMargins(margin, 0, margin, 0)

            this.view = TrackList(musicPager.context)
            this.view!!.layoutParams = trackListContainerLayoutParams
            this.view!!.divider = ColorDrawable(Color.TRANSPARENT)
            this.view!!.isVerticalFadingEdgeEnabled = true

            // Throws if setCallbacks has not run before this page is built.
            this.view!!.setListener(musicPager.listener!!)
            trackListContainer.addView(view)

            return trackListContainer
        }
    }

    class CoverArtSlide(private val musicPager: MusicViewPager, private val context: Context) : MusicViewPager.Slide {

        /**
         * Null until getView runs; update does nothing while it is null.
         */
        var coverArt: ObservableImageView? = null

        override fun getView(inflater: LayoutInflater, pager: androidx.viewpager.widget.ViewPager): LinearLayout {
            val coverArtImageviewLayout: LinearLayout
            val coverArtImageviewLayoutParams: LinearLayout.LayoutParams

            coverArtImageviewLayout = LinearLayout(context)
            coverArtImageviewLayoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            coverArtImageviewLayout.layoutParams = ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
            pager.addView(coverArtImageviewLayout)

            coverArt = ObservableImageView(context)
            coverArt!!.layoutParams = coverArtImageviewLayoutParams
            // May pass null if setCallbacks has not run yet.
            coverArt!!.setOnBitmapDrawableLoadedListener(musicPager.onCoverImageLoaded)
            coverArtImageviewLayout.addView(coverArt)

            return coverArtImageviewLayout
        }

        fun update(currentPlaybackData: AudioPlaybackData?) {
            // With no track data, the cover already shown stays in place.
            if (currentPlaybackData == null) {
                return
            }

            // A load requested before the page exists is dropped, not queued for later.
            if (coverArt != null) {
                val loader = Framework.imageLoader
                loader.with(context)
                // The cover is chosen by the track's coverArtUri and loaded into the image built
                // in getView.
                loader.load(currentPlaybackData.coverArtUri).into(coverArt!!)
            }
        }
    }
}

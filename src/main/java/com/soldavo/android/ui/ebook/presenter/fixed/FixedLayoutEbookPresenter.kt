package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.ui.comic.ComicReaderMode
import com.soldavo.android.ui.ebook.presenter.BookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.FileMetaData
import com.soldavo.android.ui.recyclerview.SharedGlobalLayoutListener
import com.soldavo.android.ui.util.WindowUtils
import com.soldavo.android.util.displayTitleExpiredDialog
import java.io.ByteArrayInputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fixed-layout (and read-along) reader: one spread per pager item, set up by the controller once
 * the reader's size is known. On read-along books a tap plays or pauses the audio and finished
 * spreads turn by themselves when auto page turns are on.
 */
class FixedLayoutEbookPresenter(
    val activity: AppCompatActivity,
    val controller: FixedLayoutControllerImpl
) : BookPresenter, FixedLayoutPageView.Callback, FixedLayoutViewPager.Callback {

    lateinit var viewPager: FixedLayoutViewPager
    var adapter: InnerAdapter? = null
    var layoutDirection = LayoutDirection.LTR
    var playbackSpeed = PlaybackSpeed.NORMAL
    /** Whether read-along audio is meant to play; pages started later follow it. */
    var playing = false
    private var autoPageTurns = true
    private var hasAudioCapabilities = false

    override fun initialize() {
        // The spreads are sized from the reader's dimensions, known after the first layout pass.
        // The layout listener and the fallback share the flag, so the view is inflated once.
        val viewInflated = Ref.BooleanRef()
        val observer = SharedGlobalLayoutListener(1, this, viewInflated)
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(observer)
        activity.lifecycleScope.launch { internalInitializeAfterDelay(viewInflated, observer) }
    }

    fun inflateView() {
        viewPager = FixedLayoutViewPager(activity, null)
        viewPager.setBackgroundColor(restoreBackgroundColor)
        viewPager.setCallback(this)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = onSpreadSelected(position)
        })
        activity.setContentView(viewPager)
        val decorView = activity.window.decorView
        val portrait = activity.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        controller.internalInitialize(portrait, Point(decorView.width, decorView.height))
    }

    fun onSetup(initData: InitData) {
        layoutDirection = initData.layoutDirection
        playbackSpeed = initData.playbackSpeed
        autoPageTurns = initData.autoPageTurns
        hasAudioCapabilities = initData.hasAudioCapabilities
        // Right-to-left books list their spreads backwards: the pager opens at the right end and
        // the next spread lies to the left.
        if (layoutDirection == LayoutDirection.RTL) initData.spreads.reverse()
        adapter = InnerAdapter(initData)
        viewPager.adapter = adapter
        // initialIndex is a page; in landscape spread s holds pages 2s-1 and 2s.
        viewPager.currentItem = toPosition(if (initData.portrait) initData.initialIndex else (initData.initialIndex + 1) / 2)
        activity.title = initData.title
        controller.checkLicenseValidity()
        // Read-along books start playing a second after they open.
        if (hasAudioCapabilities) activity.lifecycleScope.launch { togglePlaybackAfterDelay() }
    }

    /** Spread index to pager position and back (the mapping is its own inverse). */
    private fun toPosition(spread: Int) =
        if (layoutDirection == LayoutDirection.RTL) (adapter?.count ?: 0) - 1 - spread else spread

    private fun onSpreadSelected(position: Int) {
        val spread = toPosition(position)
        val page = if (adapter?.initData?.portrait != false) spread else maxOf(0, spread * 2 - 1)
        controller.onPageChanged(page)
        if (!controller.suggestionAlreadySaved) controller.checkForPostPlaySuggestion(page)
        // The licence is checked once paging settles; a newer page change restarts the wait.
        controller.licenseCheckJob?.cancel()
        controller.checkLicenseValidity()
    }

    fun onLicenseExpired() {
        playing = false
        adapter?.currentItem?.pause()
        displayTitleExpiredDialog(activity, { activity.finish() })
    }

    fun onError(error: String) {
        showMessage(error)
    }

    private fun showMessage(message: String) {
        Snackbar.make(activity.window.decorView.findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_LONG)
            .setAction(android.R.string.ok) { }
            .show()
    }

    override fun onScreenTapped() {
        if (!hasAudioCapabilities) return
        playing = !playing
        adapter?.currentItem?.run { if (playing) playWhenReady() else pause() }
    }

    /** The page web views ignore touches, so a pinch changes nothing on the page. */
    override fun onPageZoomed() {
    }

    override fun onPageComplete() {
        if (autoPageTurns) activity.lifecycleScope.launch { onPageCompleteAfterDelay() }
    }

    /**
     * The reader page and its scripts are bundled with the app and served by name; every other file
     * comes decrypted from the book.
     */
    override fun loadWebResource(uri: Uri): WebResourceResponse? {
        val path = uri.path ?: return null
        val ext = path.substringAfterLast('.', "")
        val file = controller.cache[uri.lastPathSegment]?.let {
            FileMetaData(it, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream")
        } ?: controller.getDefaultFileMetaData(path, ext)
        return WebResourceResponse(file.mimeType, "UTF-8", ByteArrayInputStream(file.data))
    }

    override fun onResume() {
        WindowUtils.hideStatusAndNavigationBars(activity.window)
        controller.onActive(this)
        if (adapter != null) controller.checkLicenseValidity()
        if (playing) adapter?.currentItem?.playWhenReady()
    }

    override fun onPause() {
        controller.onInactive()
        controller.licenseCheckJob?.cancel()
        adapter?.currentItem?.pause()
    }

    override fun dispatchTouchEvent(event: MotionEvent) {}

    override fun onBackPressed() = false

    override fun getRestoreBackgroundColor() = Color.BLACK

    override fun onCreateOptionsMenu(menu: Menu) = false

    override fun onOptionsItemSelected(menuItem: MenuItem) = false

    override fun handleVolumeKey(keyCode: Int) = false

    override fun getComicReaderMode() = ComicReaderMode.PAGE

    private suspend fun togglePlaybackAfterDelay() {
        delay(1000L)
        if (!playing) onScreenTapped()
    }

    // Moves to the next spread in reading direction; stays put at the last one.
    private suspend fun onPageCompleteAfterDelay() {
        try {
            delay(1500L)
            // At either end this throws into the empty catch below, so setCurrentItem is skipped
            // and the pager stays on the last spread.
            viewPager.setCurrentItem(if (layoutDirection == LayoutDirection.LTR) {
                if (viewPager.currentItem + 1 >= adapter!!.count) throw Exception()
                viewPager.currentItem + 1
            } else {
                if (viewPager.currentItem - 1 <= -1) throw Exception()
                viewPager.currentItem - 1
            })
        } catch (ignore: Throwable) {
        }
    }

    private suspend fun internalInitializeAfterDelay(viewInflated: Ref.BooleanRef, observer: ViewTreeObserver.OnGlobalLayoutListener?) {
        try {
            delay(1000L)
            // This is a fallback for when the layout listener has not inflated yet. Setting the
            // shared flag first keeps inflateView from running twice.
            if (!viewInflated.element) {
                viewInflated.element = true
                activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(observer)
                inflateView()
            }
        } catch (e: Throwable) {
            showMessage(activity.getString(R.string.generic_error))
        }
    }

    inner class InnerAdapter(val initData: InitData) : PagerAdapter() {
        var currentIndex: Int = -1
        var currentItem: FixedLayoutPageView? = null

        override fun getCount(): Int {
            return initData.spreads.size
        }

        /**
         * instantiateItem returns the page view itself as the key.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return FixedLayoutPageView(activity).apply {
                setCallback(this@FixedLayoutEbookPresenter)
                setPlaybackSpeed(playbackSpeed.speed)
                setUp(initData, position)
            }.apply {
                container.addView(this)
            }
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            // The pager calls this repeatedly for the same page. Only a change resets the old page
            // and starts the new one.
            if (currentIndex != position) {
                try {
                    // Errors are swallowed so that a failing old page cannot stop the new one from
                    // taking over.
                    currentItem?.resetPlayback()
                } catch (ignored: Throwable) {
                }
                try {
                    currentIndex = position
                    (`object` as FixedLayoutPageView).run {
                        if (playing) {
                            playWhenReady()
                        }
                        setPlaybackSpeed(playbackSpeed.speed)
                        currentItem = this
                    }
                } catch (ignored: Throwable) {
                }
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (`object` as View).run {
                container.removeView(this)
            }
        }
    }
}

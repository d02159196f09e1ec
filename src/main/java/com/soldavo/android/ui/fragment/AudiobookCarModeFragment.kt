/*
 * Builds a full-screen car-mode player that shows the time remaining and the cover art, and hands
 * taps on its controls to a host-supplied Callback. The host should set callback, currentItem,
 * playing and lastTimeRemaining before the view is created, because onCreateView reads them only
 * once. Shim views are sized to the system-bar insets so the content stays clear of the bars. When
 * a cover bitmap loads, its palette tints the whole background. updateCoverArt can be called again
 * later to reload the cover, and onDetach drops the view references.
 */
package com.soldavo.android.ui.fragment

import android.graphics.Bitmap
import android.graphics.Color
import androidx.palette.graphics.Palette
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.soldavo.android.service.Framework
import com.soldavo.android.R
import com.soldavo.android.bean.AudioMetaData
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.util.formatTimeHMS
import com.soldavo.android.ui.util.generateDarkPalette

class AudiobookCarModeFragment : Fragment() {
    var coverArtView: ObservableImageView? = null
    var remaining: TextView? = null
    var callback: Callback? = null
    var currentItem: AudioMetaData? = null
    var playPauseButton: ImageView? = null
    /**
     * This is a local copy of the play state. It picks the icon when the view is created and flips
     * on each cover tap, and nothing else in this class updates it.
     */
    var playing = false
    /**
     * It is read once in onCreateView and shown with a leading minus sign, so later changes to it
     * don't reach an existing view.
     */
    var lastTimeRemaining: Int = 0

    interface Callback {
        fun onPlayToggled()
        fun onAddBookmarkSelected()
        fun onRewind15SecondsSelected()
        fun onCarModeDismissed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.audiobook_car_mode_player, container, false)
        // requireActivity throws when the fragment isn't attached, so the inset setup is skipped
        // in that case.
        if (isAdded) {
            val decorView = requireActivity().window.decorView
            val root: View = view.findViewById(R.id.root)
            val statusBarShim: View? = view.findViewById(R.id.status_bar_shim)
            val navBarShim: View? = view.findViewById(R.id.nav_bar_shim)
            val sideShimStart: View? = view.findViewById(R.id.side_shim_start)
            val sideShimEnd: View? = view.findViewById(R.id.side_shim_end)
            // Size the shims to the system bar insets
            ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                statusBarShim?.let { it.layoutParams.height = bars.top; it.requestLayout() }
                navBarShim?.let { it.layoutParams.height = bars.bottom; it.requestLayout() }
                sideShimStart?.let { it.layoutParams.width = bars.left; it.requestLayout() }
                sideShimEnd?.let { it.layoutParams.width = bars.right; it.requestLayout() }
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
            // If root isn't attached yet, the listener waits for attachment, removes itself so it
            // runs only once, and then requests insets.
            if (root.isAttachedToWindow) {
                ViewCompat.requestApplyInsets(root)
            } else {
                root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                        ViewCompat.requestApplyInsets(v)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                    }
                })
            }
            ViewCompat.requestApplyInsets(decorView)
        }
        remaining = view.findViewById(R.id.title)
        // The remaining time is written into the view with id title, prefixed with a minus sign.
        remaining!!.text = "-" + formatTimeHMS(lastTimeRemaining)
        coverArtView = view.findViewById(R.id.cover_art)
        playPauseButton = view.findViewById<ImageView>(R.id.play).also { playPauseButton ->
            playPauseButton.setImageResource(if (playing) R.drawable.ic_ab_car_mode_pause else R.drawable.ic_ab_car_mode_play)
        }
        // Tapping the cover art toggles playback
        coverArtView?.setOnClickListener {
            // The icon is chosen from the state before the flip: when playing is true the play
            // icon appears, then playing becomes false.
            playPauseButton?.setImageResource(if (playing) R.drawable.ic_ab_car_mode_play else R.drawable.ic_ab_car_mode_pause)
            playing = !playing
            callback?.onPlayToggled()
        }
        coverArtView?.setOnBitmapDrawableLoadedListener(object : ObservableImageView.OnBitmapDrawableLoadedListener {
            override fun onBitmapDrawableLoaded(bitmap: Bitmap) {
                // Palette generation is asynchronous. It prefers the dark muted swatch, then the
                // light muted one, and falls back to black when neither exists or the palette is
                // null.
                Palette.from(bitmap).generate { palette ->
                    var color = Color.BLACK
                    if (palette != null) {
                        if (palette.darkMutedSwatch != null) {
                            color = palette.darkMutedSwatch!!.rgb
                        } else if (palette.lightMutedSwatch != null) {
                            color = palette.lightMutedSwatch!!.rgb
                        }
                    }
                    // This is the root view captured from onCreateView, so the tint covers the
                    // whole screen.
                    view.setBackgroundColor(color)
                }
            }
        })
        // The load starts only after the bitmap listener is registered, so the first loaded cover
        // is tinted too.
        updateCoverArt()
        view.findViewById<View>(R.id.add_bookmark)
            .setOnClickListener { callback?.onAddBookmarkSelected() }
        view.findViewById<View>(R.id.rewind_15)
            .setOnClickListener { callback?.onRewind15SecondsSelected() }
        view.findViewById<View>(R.id.close).setOnClickListener {
            callback?.onCarModeDismissed()
            // The host is notified first, then this fragment removes itself from the activity's
            // fragment manager.
            activity?.supportFragmentManager
                ?.let {
                    it.beginTransaction().remove(this@AudiobookCarModeFragment).commit()
                }
        }
        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Once these are nulled, updateCoverArt passes a null target and the click handlers find
        // no button.
        remaining = null
        coverArtView = null
        playPauseButton = null
    }

    /**
     * This loads currentItem's cover URI into coverArtView through Framework.imageLoader; a null
     * currentItem gives a null URI. Any throwable from the call is caught and ignored.
     */
    fun updateCoverArt() {
        try {
            Framework.imageLoader.with(context)
                .load(currentItem?.coverArtUri)
                .into(coverArtView)
        } catch (th: Throwable) {
        }
    }
}

/*
 * A ConstraintLayout that inflates the mini player layout and shows one track's cover, title and
 * subtitle. It reports play, pause and close taps as MiniPlayerAction values to the callback set
 * on it, which is its only link back to the owner. With the callback null, a play/pause tap still
 * flips the icon but sends nothing. Each update replaces the click listeners, so they act on the
 * latest data only.
 */
package com.soldavo.android.ui.miniplayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.util.intentForAudioPlayer
import com.soldavo.android.view.ThumbnailImageView
import com.soldavo.android.ui.util.generateDarkPalette

internal class MiniPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), MiniPlayer {

    private val coverArt: ThumbnailImageView
    private val title: TextView
    private val subtitle: TextView
    private val playPauseButton: ImageView
    private val closeAction: View

    /**
     * Null until setCallback is called, and again after setCallback(null).
     */
    private var callback: MiniPlayer.Callback? = null

    init {
        val contentPadding = resources.getDimensionPixelOffset(R.dimen.mini_player_padding)

        LayoutInflater.from(context).inflate(R.layout.miniplayer, this)
        // dark until the cover's palette replaces it, under the light texts
        setBackgroundResource(R.color.dark)

        // The listener stays for the view's lifetime, so every later cover load recolors the
        // background.
        findViewById<ThumbnailImageView>(R.id.cover_art)!!.also {
            // derive the background from the loaded cover art
            it.setOnBitmapDrawableLoadedListener { bitmap ->
                bitmap!!.generateDarkPalette(::setBackground)
            }
        }.apply {
            coverArt = this
        }

        title = findViewById<TextView>(R.id.title)!!
        subtitle = findViewById<TextView>(R.id.subtitle)!!
        playPauseButton = findViewById<ImageView>(R.id.play_pause_button)!!

        closeAction = findViewById<View>(R.id.close)!!.apply {
            setOnClickListener { callback?.onMiniPlayerAction(MiniPlayerAction.TERMINATE) }
        }

        // Padding is applied on all four sides after the layout has been inflated into this view.
        setPadding(contentPadding, contentPadding, contentPadding, contentPadding)
    }

    override fun setCallback(callback: MiniPlayer.Callback?) {
        this.callback = callback
    }

    override fun update(data: MiniPlayerData) {
        try {
            // A failed image load is ignored, so the texts and buttons below still update.
            Framework.imageLoader.with(context).load(data.thumbnail).into(coverArt)
        } catch (ignore: Throwable) {
        }

        title.text = data.title
        subtitle.text = data.subtitle

        playPauseButton.apply {
            setImageResource(if (data.playing) R.drawable.ic_pause else R.drawable.ic_play)
            // The listener captures this update's data. With playing true, a tap shows the play
            // icon at once and sends PAUSE, and the icon stays that way until the next update.
            setOnClickListener {
                setImageResource(if (data.playing) R.drawable.ic_play else R.drawable.ic_pause)
                callback?.onMiniPlayerAction(
                    if (data.playing) MiniPlayerAction.PAUSE else MiniPlayerAction.PLAY
                )
            }
        }

        // Close is offered only while paused; GONE while playing, so its space collapses.
        closeAction.visibility = if (data.playing) View.GONE else View.VISIBLE

        // A tap anywhere else on the bar opens the audio player for data.kindName.
        setOnClickListener {
            context.startActivity(intentForAudioPlayer(context, data.kindName))
        }
    }

    companion object {
        /**
         * The play/pause tap for one update's data: the icon flips at once and PAUSE or PLAY goes
         * to the mini player's callback, as the listener set in update does.
         */
        @JvmStatic
        fun onImageClick(playPauseButton: ImageView, data: MiniPlayerData, miniPlayerView: MiniPlayerView, view: View?) {
            playPauseButton.setImageResource(if (data.playing) R.drawable.ic_play else R.drawable.ic_pause)
            miniPlayerView.callback?.onMiniPlayerAction(if (data.playing) MiniPlayerAction.PAUSE else MiniPlayerAction.PLAY)
        }
    }
}

/*
 * Serves as the SeekBar listener for four screens: cast playback position, audiobook playback
 * speed, audiobook sleep timer and comic page choice. Each constructor stores a different
 * controller type and fixes unit, and every callback branches on unit and casts controller back.
 * For speed and sleep-timer bars, lookup or cast failures are caught and dropped, so a missing
 * config or view leaves the screen unchanged. The comic label is visible only between start and
 * stop of a touch.
 */
package o.com.soldavo.android.activity

import android.content.Context
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.cast.MediaSeekOptions
import com.soldavo.android.R
import com.soldavo.android.activity.ChromecastPlayerActivity
import com.soldavo.android.audio.PlaybackSpeedConfig
import com.soldavo.android.controller.ChromecastPlaybackController
import com.soldavo.android.controller.ChromecastPlaybackControllerImpl
import com.soldavo.android.ui.comic.ComicBookPresenter
import com.soldavo.android.ui.fragment.AudiobookPlaybackSpeedFragment
import com.soldavo.android.ui.fragment.AudiobookSleepTimerFragment
import com.soldavo.android.ui.widget.SingleSelectViewGroup
import com.soldavo.android.util.secondsIntToDigitalFormatString

public class ChromecastPlayerActivitySeekListener : SeekBar.OnSeekBarChangeListener {
    /**
     * Chooses the behaviour in every callback: 0 cast seek, 1 playback speed, 2 sleep timer, 3
     * comic page. It must match the type held in controller.
     */
    public val unit: Int
    /**
     * The label that the callbacks write to, whatever the unit.
     */
    public val position: TextView
    public val controller: Any

    public constructor(controller: AudiobookPlaybackSpeedFragment, position: TextView) {
        unit = 1
        this.controller = controller
        this.position = position
    }

    public constructor(controller: AudiobookSleepTimerFragment, position: TextView) {
        unit = 2
        this.controller = controller
        this.position = position
    }

    public constructor(position: TextView, controller: ComicBookPresenter) {
        unit = 3
        this.position = position
        this.controller = controller
    }

    public constructor(controller: ChromecastPlaybackController, position: TextView) {
        unit = 0
        this.controller = controller
        this.position = position
    }

    public companion object {
        // Each step of the bar adds 0.1x to a base speed of 0.5x, cut to three characters
        @JvmStatic
        public fun toPlaybackSpeed(bar: SeekBar, config: PlaybackSpeedConfig): Float {
            // Steps map linearly, for example progress 5 gives 1.0 and progress 15 gives 2.0.
            val progress = bar.progress.toFloat()
            val speedText = (progress * 0.1f + 0.5f).toString()
            val parseFloat: Float
            // Cutting to three characters drops the trailing digits that float arithmetic can
            // leave, but also anything past one decimal place. Progress 100 gives "10.5", which is
            // cut to "10." and read as 10.0.
            if (speedText.length > 3) {
                val truncated = speedText.substring(0, 3)
                parseFloat = truncated.toFloat()
            } else {
                parseFloat = speedText.toFloat()
            }
            return parseFloat
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
        when (unit) {
            0 -> {
                // Only user drags seek the receiver. The bar counts seconds and the seek takes
                // milliseconds, so 90 becomes 90000. Resume state 0 leaves the play or pause state
                // as it was.
                if (fromUser) {
                    val remoteMediaClient = (controller as ChromecastPlaybackControllerImpl).remoteMediaClient
                    remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition((value * 1000).toLong()).setResumeState(0).build())
                }
            }
            1 -> {
                try {
                    val config = (controller as AudiobookPlaybackSpeedFragment).config
                    // A null seekBar or config throws here, and the catch leaves the label as it
                    // was.
                    this.position.setText("${toPlaybackSpeed(seekBar!!, config!!)}x")
                } catch (e: Throwable) {
                }
            }
            2 -> {
                if (fromUser) {
                    try {
                        // The bar is zero-based, while the label counts minutes from one. Progress
                        // 0 shows the single-minute string, and progress 4 shows the plural string
                        // with 5.
                        val progress: Int = seekBar!!.progress + 1
                        val fragment: Fragment = controller as AudiobookSleepTimerFragment
                        try {
                            this.position.setText(
                                if (progress > 1) fragment.getString(R.string.multiple_minues_label, progress)
                                else fragment.getString(R.string.one_minue_label)
                            )
                        } catch (e: Throwable) {
                        }
                    } catch (e: Throwable) {
                    }
                }
            }
            else -> {
                // Pages display one-based, so value 0 reads as 1. Only user drags move the pager,
                // so progress set from code just relabels.
                position.setText((value + 1).toString())
                if (fromUser) {
                    val comicBookPresenter = controller as ComicBookPresenter
                    comicBookPresenter.viewPager.setCurrentItem(value)
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        when (unit) {
            // Undone by register in onStopTrackingTouch once the touch ends.
            0 -> (controller as ChromecastPlaybackControllerImpl).unregister()
            1 -> try {
                val view = (controller as AudiobookPlaybackSpeedFragment).view
                // Touching the speed bar switches the preset group to its custom entry.
                view!!.findViewById<SingleSelectViewGroup>(R.id.presets)
                    .select(R.id.ab_custom_list_list_item_id, false)
            } catch (e: Throwable) {
            }

            2 -> {
                val sleepTimerFragment = controller as AudiobookSleepTimerFragment
                try {
                    val group = sleepTimerFragment.requireView().findViewById<SingleSelectViewGroup>(R.id.presets)
                    val config = sleepTimerFragment.config
                    // Selects the position of the last option, for example index 3 when there are
                    // four options. onStopTrackingTouch commits the same index.
                    group.select(config!!.options.size - 1, false)
                } catch (e: Throwable) {
                }
            }

            else -> position.setVisibility(View.VISIBLE)
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        when (unit) {
            0 -> {
                // The bar's context must be a ChromecastPlayerActivity, or the cast throws. A null
                // seekBar also throws here.
                val context: Context = seekBar!!.context
                val chromecastPlayerActivity = context as ChromecastPlayerActivity
                val chromecastPlaybackControllerImpl = controller as ChromecastPlaybackControllerImpl
                chromecastPlaybackControllerImpl.register(chromecastPlayerActivity)
                val positionMillis = seekBar.progress * 1000
                val remoteMediaClient = chromecastPlaybackControllerImpl.remoteMediaClient
                // Seeks again at the released position, then shows that position as a digital time
                // string.
                remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(positionMillis.toLong()).setResumeState(0).build())
                position.setText(secondsIntToDigitalFormatString(seekBar.progress))
            }

            1 -> {
                val speedFragment = controller as AudiobookPlaybackSpeedFragment
                try {
                    val config = speedFragment.config
                    val speed = toPlaybackSpeed(seekBar!!, config!!)
                    val callback = speedFragment.callback
                    // The speed is reported only on release with false as the second argument.
                    // During the drag the label is only changed.
                    callback?.invoke(speed, false)
                } catch (e: Throwable) {
                }
            }

            2 -> {
                try {
                    val sleepTimerFragment = controller as AudiobookSleepTimerFragment
                    val config = sleepTimerFragment.config
                    // Commits the last option, the same index that onStartTrackingTouch selected.
                    sleepTimerFragment.onOptionSelected(config!!.options.size - 1)
                } catch (e: Throwable) {
                }
            }

            else -> position.setVisibility(View.GONE)
        }
    }
}

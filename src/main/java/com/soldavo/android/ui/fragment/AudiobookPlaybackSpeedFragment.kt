package com.soldavo.android.ui.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.soldavo.android.R
import com.soldavo.android.activity.ChromecastPlayerActivity
import com.soldavo.android.audio.PlaybackSpeedConfig
import com.soldavo.android.ui.widget.SingleSelectViewGroup

/**
 * Playback speed panel of the audiobook player: one row per preset speed of config (the row id is
 * the preset index) and a bar for a custom speed (0.5x plus 0.1x a step). callback gets the speed
 * and whether it is to be kept.
 */
class AudiobookPlaybackSpeedFragment : Fragment() {
    var callback: ((Float, Boolean) -> Unit)? = null
    var config: PlaybackSpeedConfig? = null
    var background: Drawable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.audiobook_playback_speed, container, false)
        view.findViewById<View>(R.id.back).setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        background?.also { view.background = it }
        populateView(view)
        return view
    }

    fun populateView(view: View) {
        val config = config ?: return
        val presets = view.findViewById<SingleSelectViewGroup>(R.id.presets)
        presets.setOnItemSelectedListener(null)
        presets.removeAllViews()
        config.presets.forEachIndexed { index, speed ->
            val row = layoutInflater.inflate(R.layout.audiobook_app_compat_radio_button, presets, false) as TextView
            row.id = index
            row.text = "${speed}x"
            presets.addView(row)
        }
        presets.select(config.selectedPresetIndex, false)
        presets.setOnItemSelectedListener { callback?.invoke(config.presets[it], true) }
        val seekBar = view.findViewById<SeekBar>(R.id.seek_bar)
        seekBar.max = 35
        if (config.selectedPresetIndex < 0) seekBar.progress = Math.round((config.selectedCustomValue - 0.5f) * 10)
        seekBar.setOnSeekBarChangeListener(ChromecastPlayerActivity.SeekListener(this, view.findViewById(R.id.label)))
    }
}

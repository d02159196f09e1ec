/*
 * Builds the option rows from config each time populateView runs. It clears the old rows first and
 * detaches the selection listener, so that the preselection does not reach callback.
 * onOptionSelected turns a tapped row's index back into an option and, for a custom option, reads
 * the bar at that moment. Nothing is built while config is null.
 */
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
import com.soldavo.android.audio.SleepTimerConfig
import com.soldavo.android.audio.SleepTimerOption
import com.soldavo.android.audio.SleepTimerOptionType
import com.soldavo.android.ui.widget.SingleSelectViewGroup

/**
 * Sleep timer panel of the audiobook player: one row per option of config (the row id is the
 * option index) and a bar for custom minutes (progress 0 is one minute). The picked option goes
 * to callback.
 */
class AudiobookSleepTimerFragment : Fragment() {
    var callback: ((SleepTimerOption) -> Unit)? = null
    var config: SleepTimerConfig? = null
    var background: Drawable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.audiobook_sleep_timer, container, false)
        view.findViewById<View>(R.id.back).setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        background?.also { view.background = it }
        populateView(view)
        return view
    }

    fun populateView(view: View) {
        val config = config ?: return
        val presets = view.findViewById<SingleSelectViewGroup>(R.id.presets)
        // Removed before rebuilding, so the preselection below cannot reach callback; the listener
        // is added back afterwards.
        presets.setOnItemSelectedListener(null)
        presets.removeAllViews()
        config.options.forEachIndexed { index, option ->
            val row = layoutInflater.inflate(R.layout.audiobook_app_compat_radio_button, presets, false) as TextView
            row.id = index
            row.text = option.label
            presets.addView(row)
        }
        presets.select(config.selectedIndex, false)
        presets.setOnItemSelectedListener { onOptionSelected(it) }
        val seekBar = view.findViewById<SeekBar>(R.id.seek_bar)
        // Progress runs from 0 to 119, which onOptionSelected maps to 1 to 120 minutes.
        seekBar.max = 119
        seekBar.setOnSeekBarChangeListener(ChromecastPlayerActivity.SeekListener(this, view.findViewById(R.id.label)))
    }

    fun onOptionSelected(index: Int) {
        // With no config, or an index outside its options, nothing is reported.
        val option = config?.options?.getOrNull(index) ?: return
        // A custom option takes its minutes from the bar.
        val minutes = view?.findViewById<SeekBar>(R.id.seek_bar)?.progress?.plus(1)
        // A custom option with the bar at 44, for example, is sent as a copy with valueMinutes 45;
        // any other option, or a custom one while there is no view, is sent unchanged.
        callback?.invoke(if (option.type == SleepTimerOptionType.CUSTOM && minutes != null) option.copy(valueMinutes = minutes) else option)
    }
}

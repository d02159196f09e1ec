/*
 * Builds the sleep-timer option list, picks the entry that matches the media session's current
 * timer, and hands the result to ApplySleepTimerConfiguration on the main thread. The current
 * type, the custom minutes and the trigger time come from the media controller's extras, and each
 * falls back to OFF, 0 or 0L on any failure. The options are OFF, end-of-chapter only for books
 * with chapters, seven fixed minute presets and a custom entry.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework

import com.soldavo.android.R
import com.soldavo.android.audio.SleepTimerConfig
import com.soldavo.android.audio.SleepTimerOption
import com.soldavo.android.audio.SleepTimerOptionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SleepTimerConfigurationReport(
    private val impl: AudiobookPlayerControllerImpl,
    private val hasChapters: Boolean
) {

    fun run() {
        val currentSleepTimerType = try {
            SleepTimerOptionType.valueOf(
                impl.mediaController!!.extras.getString("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TYPE")!!
            )
        } catch (e: Throwable) {
            // A null mediaController, a missing key (caught by !!) or a name unknown to valueOf
            // all land here.
            SleepTimerOptionType.OFF
        }

        // stored in seconds, shown in minutes
        val currentSleepTimerDisplayMinutes = try {
            // Integer division truncates, so 150 seconds gives 2 minutes.
            impl.mediaController!!.extras.getInt("MEDIA_SESSION_EXTRA_SLEEP_TIMER_VALUE_SECONDS") / 60
        } catch (e: Throwable) {
            0
        }

        val sleepTimerTriggerTime = try {
            impl.mediaController!!.extras.getLong("MEDIA_SESSION_EXTRA_SLEEP_TIMER_TRIGGER_TIME")
        } catch (e: Throwable) {
            0L
        }

        val list = mutableListOf<SleepTimerOption>()
        list.add(SleepTimerOption(Framework.getString(R.string.off_label), SleepTimerOptionType.OFF, 0))
        if (hasChapters) {
            list.add(SleepTimerOption(Framework.getString(R.string.ab_sleep_timer_preset_end_of_chapter), SleepTimerOptionType.END_OF_CHAPTER, 0))
        }
        list.add(SleepTimerOption(Framework.getString(R.string.multiple_minues_label, 5), SleepTimerOptionType.PRESET, 5))
        list.add(SleepTimerOption(Framework.getString(R.string.multiple_minues_label, 15), SleepTimerOptionType.PRESET, 15))
        list.add(SleepTimerOption(Framework.getString(R.string.multiple_minues_label, 30), SleepTimerOptionType.PRESET, 30))
        list.add(SleepTimerOption(Framework.getString(R.string.multiple_minues_label, 45), SleepTimerOptionType.PRESET, 45))
        list.add(SleepTimerOption(Framework.getString(R.string.multiple_minues_label, 60), SleepTimerOptionType.PRESET, 60))
        list.add(SleepTimerOption(Framework.getString(R.string.multiple_minues_label, 90), SleepTimerOptionType.PRESET, 90))
        list.add(SleepTimerOption(Framework.getString(R.string.multiple_minues_label, 120), SleepTimerOptionType.PRESET, 120))
        // Carries the current minutes only while the active type is CUSTOM, otherwise 0.
        list.add(SleepTimerOption(Framework.getString(R.string.custom_label), SleepTimerOptionType.CUSTOM, if (currentSleepTimerType == SleepTimerOptionType.CUSTOM) currentSleepTimerDisplayMinutes else 0))

        var selected = -1
        for (i in 0 until list.size) {
            val sleepTimerOption = list[i]
            // OFF, END_OF_CHAPTER and CUSTOM match by type alone, while presets must also match
            // minutes; PRESET with 900 seconds gives 15, which selects index 2 without chapters or
            // index 3 with them.
            when (currentSleepTimerType) {
                SleepTimerOptionType.OFF,
                SleepTimerOptionType.END_OF_CHAPTER,
                SleepTimerOptionType.CUSTOM -> {
                    if (currentSleepTimerType == sleepTimerOption.type) {
                        selected = i
                        break
                    }
                }
                else -> {
                    if (currentSleepTimerType == sleepTimerOption.type && currentSleepTimerDisplayMinutes == sleepTimerOption.valueMinutes) {
                        selected = i
                        break
                    }
                }
            }
        }

        // When nothing matches, such as a 20-minute preset or END_OF_CHAPTER without chapters, the
        // selection falls back to OFF at index 0.
        if (selected < 0 || selected >= list.size) {
            selected = 0
        }

        // The trigger time is zeroed when the timer is off, whatever the extras hold.
        val sleepTimerConfig = SleepTimerConfig(
            list,
            selected,
            if (currentSleepTimerType == SleepTimerOptionType.OFF) 0L else sleepTimerTriggerTime
        )

        // Applying runs in a new scope on the main dispatcher, so run returns before it finishes.
        CoroutineScope(Dispatchers.Main).launch {
            ApplySleepTimerConfiguration(impl, sleepTimerConfig).run()
        }
    }

}

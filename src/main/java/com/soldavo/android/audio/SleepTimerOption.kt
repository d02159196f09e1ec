package com.soldavo.android.audio

/**
 * One row of the sleep timer picker: its label, its kind and its minutes (0 for off and end of
 * chapter). Equal rows compare equal, as SleepTimerConfig.equals needs.
 */
data class SleepTimerOption(val label: String, val type: SleepTimerOptionType, val valueMinutes: Int)

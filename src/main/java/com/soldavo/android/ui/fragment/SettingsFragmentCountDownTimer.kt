/*
 * Debounce timer for the library search text: ticks clear the library list adapter, and when the
 * one-second countdown finishes, a query of at least three characters starts a BlurImageTask; both
 * callbacks do nothing while the fragment is paused.
 */
package com.soldavo.android.ui.fragment

import android.os.CountDownTimer
import android.text.TextUtils

import com.soldavo.android.adapter.LibraryListAdapter
import com.soldavo.android.task.BlurImageTask

/**
 * Runs for 1000 ms with a 500 ms tick interval, so restarting it on each edit pushes the search
 * back one second.
 */
class SettingsFragmentCountDownTimer(private val listener: SettingsFragmentTextChangedListener) : CountDownTimer(1000, 500) {
    override fun onFinish() {
        if (listener.fragment.isPaused) {
            return
        }
        val query = this@SettingsFragmentCountDownTimer.listener.query
        if (!TextUtils.isEmpty(query) && (query.length >= 3)) {
            BlurImageTask(this@SettingsFragmentCountDownTimer.listener.fragment, query).execute()
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        if (listener.fragment.isPaused) {
            return
        }
        (this@SettingsFragmentCountDownTimer.listener.fragment.libraryName.adapter as LibraryListAdapter?)?.clear()
    }
}

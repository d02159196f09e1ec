/*
 * Keeps the screen on while schedule() keeps being called, and lets it turn off once a timeout
 * passes with no new call. A Window gets the keep-screen-on flag with a 600000 ms timeout, and a
 * RecyclerView gets its keepScreenOn property with a 5000 ms timeout. Each call cancels the
 * pending job and starts a new one on the main dispatcher.
 */
package com.soldavo.android.ui.util

import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WindowDimmer {
  val window: Any

  constructor(window: Window) {
    this.window = window
    this.timeoutMillis = 600_000L
  }

  constructor(window: RecyclerView) {
    this.window = window
    this.timeoutMillis = 5000L
  }

  val timeoutMillis: Long
  var screenDimJob: Job? = null
  var flagSet = false

  fun schedule() {
    try {
      screenDimJob?.cancel()
    } catch (e: Throwable) {
    }

    screenDimJob = null

    // flagSet keeps repeated calls from re-adding the flag and re-hiding the system bars each
    // time.
    if (!flagSet) {
      flagSet = true
      keepScreenOn(true)
    }

    try {
      // Lets the screen turn off again once the timeout passes without a new schedule() call
      screenDimJob = CoroutineScope(Dispatchers.Main).launch {
        delay(timeoutMillis)
        // The flag is cleared so the next schedule() turns the screen-on state back on.
        flagSet = false
        keepScreenOn(false)
      }
    } catch (e: Throwable) {
    }
  }

  private fun keepScreenOn(on: Boolean) {
    // The constructors only store a Window or a RecyclerView, so the else branch always receives a
    // Window.
    if (window is RecyclerView) {
      window.keepScreenOn = on
    } else {
      (window as Window).apply {
        if (on) addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The bars are hidden both when the flag is added and when it is cleared.
        WindowUtils.hideStatusAndNavigationBars(this)
      }
    }
  }
}

/*
 * Keeps a window's screen on while schedule() keeps being called, and lets it turn off ten minutes
 * after the last call. Each call cancels the pending timeout job and launches a new one on the
 * main dispatcher. flagSet makes the keep-on flag get added only once until the timeout clears it.
 */
package o.com.soldavo.android.ui.util

import android.view.Window
import android.view.WindowManager

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WindowDimmer(val window: Window) {

    var screenDimJob: Job? = null
    /**
     * True between the flag being added here and the timeout clearing it.
     */
    var flagSet: Boolean = false

    fun schedule() {
        try {
            screenDimJob?.cancel()
        } catch (ignore: Throwable) {
        }
        screenDimJob = null

        if (!flagSet) {
            flagSet = true
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // The bars are hidden again on timeout as well, so both transitions leave them hidden.
            WindowUtils.hideStatusAndNavigationBars(window)
        }

        try {
            // Lets the screen turn off again after ten minutes without a new schedule() call
            screenDimJob = CoroutineScope(Dispatchers.Main).launch {
                delay(TimeUnit.MINUTES.toMillis(10))

                flagSet = false
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                WindowUtils.hideStatusAndNavigationBars(window)
            }
        } catch (ignore: Throwable) {
        }
    }
}

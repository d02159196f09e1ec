/*
 * Coroutine body tied to one EvalBookReaderActivity; it uses nothing from the scope it is given.
 */
package o.com.soldavo.android.ui.ebook.test

import com.soldavo.android.ui.ebook.test.EvalBookReaderActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class EvalBookReaderActivityOnResume1(private val activity: EvalBookReaderActivity) : suspend (CoroutineScope) -> Unit {

    // Schedules the window dimmer shortly after resuming
    override suspend fun invoke(p1: CoroutineScope) {
        // delay can be cancelled, so cancelling the scope within 500 ms means the schedule call
        // never runs.
        delay(500L)
        activity.windowDimmer.schedule()
    }
}

/*
 * Packages one of two parameterless static tasks on the delegate as a Runnable. classId 0 runs
 * runnable0, and every other id, negatives included, runs runnable1.
 */
package o.com.soldavo.android.ui.activity.delegate

import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate

// Runs the delegate's task selected by classId.
class NonListBasedTitleDetailsRunnable(private val delegate: NonListBasedTitleDetailsUiDelegate, private val classId: Int) : Runnable {
    override fun run() = when (classId) {
        0 -> NonListBasedTitleDetailsUiDelegate.runnable0(delegate)
        else -> NonListBasedTitleDetailsUiDelegate.runnable1(delegate)
    }
}

/*
 * Routes the cast player's transport and control buttons to static handlers on
 * ChromecastPlayerActivity. classId chooses the handler: 0 rewind, 1 play/pause, 2 fast-forward
 * and 3 sleep timer.
 */
package o.com.soldavo.android.activity

import android.view.View
import com.soldavo.android.activity.ChromecastPlayerActivity

public class ChromecastPlayerActivityLambda7(
    public val activity: ChromecastPlayerActivity,
    public val classId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (this.classId) {
            0 -> {
                ChromecastPlayerActivity.onRewindClick(this.activity, view)
                return
            }
            1 -> {
                ChromecastPlayerActivity.onPlayPauseClick(this.activity, view)
                return
            }
            2 -> {
                ChromecastPlayerActivity.onFastForwardClick(this.activity, view)
                return
            }
            3 -> {
                ChromecastPlayerActivity.onSleepTimerClick(this.activity, view)
                return
            }
            else -> {
                // Any classId outside 0 to 3 reaches the close handler.
                ChromecastPlayerActivity.onCloseClick(this.activity, view)
                return
            }
        }
    }
}

/*
 * Routes a click to the activity's continue handler when methodId is 0 and to its close handler
 * for any other id, passing the clicked view along.
 */
package o.com.soldavo.android.feature.termsofuse

import android.view.View
import com.soldavo.android.feature.termsofuse.AccountLockedActivity

internal class AccountLockedActivityClickListener(
    private val activity: AccountLockedActivity,
    private val methodId: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (methodId) {
            0 -> activity.onContinueClicked(view)
            else -> activity.onCloseClicked(view)
        }
    }
}

/*
 * Click handler that maps its fixed action id to a LendingAction and passes it to the callback
 * given at construction.
 */
package o.com.soldavo.android.ui.util

import android.view.View

import com.soldavo.android.bean.LendingAction

import kotlin.jvm.functions.Function1

class LendingActionClickListener (
        private val actionId: Int,
        private val listener: Function1<LendingAction, *>
) : View.OnClickListener {

    override fun onClick(v: View) {
        // 0 renews the title, any other id returns it
        listener.invoke(if (actionId == 0) LendingAction.RENEW else LendingAction.RETURN)
    }
}

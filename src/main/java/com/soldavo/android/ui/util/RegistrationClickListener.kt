package com.soldavo.android.ui.util

import android.view.View

import com.soldavo.android.bean.LendingAction
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.util.intentForRegistrationActivity

/**
 * actionId picks the behaviour. target must match the type that id expects, or the cast throws
 * ClassCastException on click.
 */
class RegistrationClickListener(
    @JvmField val target: Any,
    @JvmField val actionId: Int) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View?) {
        when (actionId) {
            // With id 0, target is a lending-action callback invoked with RETURN.
            0 -> {
                // RETURN
                (target as (LendingAction) -> Unit)(LendingAction.RETURN)
            }
            else -> {
                // REGISTRATION
                val delegate = target as NonListBasedTitleDetailsUiDelegate
                // Any other id starts registration from the delegate's activity.
                val activity = delegate.activity
                activity.startActivity(intentForRegistrationActivity(activity))
            }
        }
    }
}

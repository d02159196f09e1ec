/*
 * Click listener that switches on classId. 0 calls target as a lending-action callback with RENEW.
 * Any other id casts target to InAppMessageModalView and passes it, with the clicked view, to a
 * static method of that class.
 */
package com.soldavo.android.ui.util

import android.view.View

import com.braze.ui.inappmessage.views.InAppMessageModalView
import com.soldavo.android.bean.LendingAction

class InAppMessageModalClickListener(
    @JvmField val target: Any,
    @JvmField val classId: Int) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View?) {
        when (classId) {
            0 -> {
                // RENEW
                (target as (LendingAction) -> Unit)(LendingAction.RENEW)
            }
            else -> {
                InAppMessageModalView.`$r8$lambda$d_LfRO2_IrHBMwgUPesLUHxJvNI`(target as InAppMessageModalView, view)
            }
        }
    }
}

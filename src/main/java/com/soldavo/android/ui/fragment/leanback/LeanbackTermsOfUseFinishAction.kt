/*
 * Finishes the terms-of-use activity: with restart set it starts the authentication activity in a
 * new cleared task and removes the current task, otherwise it only finishes.
 */
package com.soldavo.android.ui.fragment.leanback

import android.app.Activity
import android.content.Intent
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAuthenticationActivity

class LeanbackTermsOfUseFinishAction(private val restart: Boolean) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        if (restart) {
            startAuthenticationActivity(activity, Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.finishAndRemoveTask()
        } else {
            activity.finish()
        }
    }
}

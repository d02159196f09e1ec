/*
 * Binds a fragment, an activity and a response title so that a later call with no arguments runs
 * one of three title handlers. classId 0 calls showTitle, 1 calls openTitle, and any other value
 * calls playTitle.
 */
package com.soldavo.android.ui.fragment

import androidx.fragment.app.FragmentActivity

import com.soldavo.android.bean.ChatMessage.ResponseTitle

// Runs a title action of the fragment, chosen by classId.
class ChatAssistantFragmentLambda2(
    val fragment: ChatAssistantFragment,
    val activity: FragmentActivity,
    val title: ResponseTitle,
    val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The handler's return value is passed back unchanged as the result of invoke.
        when (classId) {
            0 -> return ChatAssistantFragment.showTitle(fragment, activity, title)
            1 -> return ChatAssistantFragment.openTitle(fragment, activity, title)
            else -> return ChatAssistantFragment.playTitle(fragment, activity, title)
        }
    }
}

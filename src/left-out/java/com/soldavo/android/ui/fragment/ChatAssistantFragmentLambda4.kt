/*
 * Captures a fragment and a classId so one no-argument callback class can serve three handlers:
 * classId 0 calls onRetryClicked, 1 calls onCloseClicked, and any other value calls onHelpClicked.
 */
package com.soldavo.android.ui.fragment

// Runs a fragment action without arguments, chosen by classId.
class ChatAssistantFragmentLambda4(val fragment: ChatAssistantFragment, val classId: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        when (classId) {
            0 -> return ChatAssistantFragment.onRetryClicked(fragment)
            1 -> return ChatAssistantFragment.onCloseClicked(fragment)
            else -> return ChatAssistantFragment.onHelpClicked(fragment)
        }
    }
}

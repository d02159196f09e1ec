/*
 * Binds a chat message and its fragment so a call with no arguments runs one message handler:
 * classId 0 calls onMessageCopied, 1 calls onMessageShared, 2 calls onMessageLiked, and any other
 * value calls onMessageReported.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.bean.ChatMessage

// Runs a message action of the fragment, chosen by classId.
class ChatAssistantFragmentLambda9 : Function0<Any?> {
    val classId: Int
    val message: ChatMessage
    val fragment: ChatAssistantFragment

    constructor(fragment: ChatAssistantFragment, message: ChatMessage, classId: Int) {
        this.classId = classId
        this.fragment = fragment
        this.message = message
    }

    /**
     * Both constructors store the same three values and differ only in argument order, so callers
     * may pass either the message or the fragment first.
     */
    constructor(message: ChatMessage, fragment: ChatAssistantFragment, classId: Int) {
        this.classId = classId
        this.message = message
        this.fragment = fragment
    }

    override fun invoke(): Any? {
        when (classId) {
            0 -> return ChatAssistantFragment.onMessageCopied(message, fragment)
            1 -> return ChatAssistantFragment.onMessageShared(message, fragment)
            2 -> return ChatAssistantFragment.onMessageLiked(message, fragment)
            else -> return ChatAssistantFragment.onMessageReported(message, fragment)
        }
    }
}

package com.soldavo.android.ui.fragment

// Forwards a text value to one of the fragment's handlers, chosen by classId.
class ChatAssistantFragmentLambda1(val fragment: ChatAssistantFragment, val classId: Int) : Function1<String, Any?> {

    override fun invoke(text: String): Any? {
        // Any classId other than 0 or 1 falls through to onTextSubmitted.
        when (classId) {
            0 -> return ChatAssistantFragment.onQueryChanged(fragment, text)
            1 -> return ChatAssistantFragment.onTextSelected(fragment, text)
            else -> return ChatAssistantFragment.onTextSubmitted(fragment, text)
        }
    }
}

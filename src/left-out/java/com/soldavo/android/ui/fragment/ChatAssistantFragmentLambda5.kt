package com.soldavo.android.ui.fragment

// Runs a fragment action with a text value, chosen by classId.
class ChatAssistantFragmentLambda5(val fragment: ChatAssistantFragment, val text: String, val classId: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        // Any id other than 0 submits the text as feedback, not as a suggestion.
        when (classId) {
            0 -> return ChatAssistantFragment.onSuggestionSelected(fragment, text)
            else -> return ChatAssistantFragment.onFeedbackSubmitted(fragment, text)
        }
    }
}

/*
 * Reports a thumbs feedback click on a chat message, tagged with the message's source, for the
 * HOOTIE view.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.ChatMessage

internal fun BusinessAnalyticsServiceImpl.onChatThumbClicked(data: ChatMessage.FeedbackData, feedback: Boolean) {
    try {
        analyticsWebService?.run {
            val baseEventData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                // The value is a hand-built JSON string: caseId 42 with feedback true gives
                // {"caseID":"42","feedback":true}, with feedback left unquoted as a boolean.
                put("value", "{\"caseID\":\"${data.caseId}\",\"feedback\":$feedback}")
                put("interactionType", "EVENT")
                put("category", "CLICK")
                put("label", "hootie_feedback")
                put("eventSource", data.source)
                put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.HOOTIE))
            }
            logEvent(baseEventData)
        }
    } catch (ignored: Throwable) {
    }
}

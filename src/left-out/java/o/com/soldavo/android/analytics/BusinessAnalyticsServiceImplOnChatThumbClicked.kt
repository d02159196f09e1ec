/*
 * Logs a click event for thumbs feedback on a chat message, tagged with the feedback's source and
 * attributed to the HOOTIE view.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.bean.ChatMessage

fun BusinessAnalyticsServiceImpl.onChatThumbClicked(feedbackData: ChatMessage.FeedbackData, feedback: Boolean) {
    try {
        analyticsWebService?.logEvent(
                BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                    // The JSON is built by string templating. For example, caseId 42 with feedback
                    // true gives {"caseID":"42","feedback":true}, with the flag left unquoted.
                    put(
                            "value", "{\"caseID\":\"${feedbackData.caseId}\",\"feedback\":$feedback}"
                    )
                    put("interactionType", "EVENT")
                    put("category", "CLICK")
                    put("label", "hootie_feedback")
                    put("eventSource", feedbackData.source)
                    put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.HOOTIE))
                }
        )
    } catch (_: Throwable) {
    }
}

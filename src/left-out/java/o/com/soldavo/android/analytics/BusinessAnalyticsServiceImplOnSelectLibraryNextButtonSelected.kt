/*
 * Logs a REGISTRATION event when the next button is pressed after picking a library, fixed to the
 * find-library view. Errors are swallowed, and a missing analyticsWebService skips sending.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.bean.UILibrary

internal suspend fun BusinessAnalyticsServiceImpl.onSelectLibraryNextButtonSelected(uiLibrary: UILibrary) {
    try {
        analyticsWebService?.run {
            val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
            eventData.put("interactionType", "EVENT")
            eventData.put("category", "REGISTRATION")
            eventData.put("label", "library_selected")
            eventData.put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_FIND_LIBRARY))
            // The value is hand-built JSON, so library id 12 gives {"libraryid":"12"}.
            eventData.put("value", "{\"libraryid\":\"${uiLibrary.id}\"}")
            logEvent(eventData)
        }
    } catch (ignored: Throwable) {
    }
}

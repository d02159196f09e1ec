/*
 * Builds a REGISTRATION event for a chosen library and hands it to the analytics web service; when
 * that service is null, nothing is built or sent.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.UILibrary

internal fun BusinessAnalyticsServiceImpl.logSelectLibraryNextButtonSelected(uiLibrary: UILibrary) {
    try {
        analyticsWebService?.let { webService ->
            val analyticsData = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
                put("interactionType", "EVENT")
                put("category", "REGISTRATION")
                put("label", "library_selected")
                put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_FIND_LIBRARY))
                // For a library id of 7, this stores the literal string {"libraryid":"7"},
                // assembled by string templating.
                put("value", "{\"libraryid\":\"${uiLibrary.id}\"}")
            }
            webService.logEvent(analyticsData)
        }
    } catch (_: Throwable) {
    }
}

/*
 * Builds and logs a grid-loaded event. The interaction, category and label fields come from the
 * impl, the view field comes from the view name and primary grid id, and the value field pairs the
 * criteria object with the items array. Nothing is sent without a web service, and any thrown
 * error is swallowed.
 */
package com.soldavo.android.analytics

import java.io.Serializable

internal suspend fun onGridViewLoaded(
    impl: BusinessAnalyticsServiceImpl,
    businessAnalyticViewName: BusinessAnalyticsViewName,
    primaryGridId: String,
    criteria: Serializable,
    items: List<*>,
    eventSource: String
) {
    try {
        val service = impl.analyticsWebService ?: return
        val event = BusinessAnalyticsServiceImpl.createBaseEventData().apply {
            impl.putGridViewLoadedInteractionCategoryLabel(this)
            when (businessAnalyticViewName) {
                // UNKNOWN views get no view field at all; any other view uses the bare name when
                // the id is the string "-1", and name plus id otherwise.
                BusinessAnalyticsViewName.UNKNOWN -> {}
                else ->
                    when (primaryGridId) {
                        // An id of -1 means the grid has no id of its own
                        (-1L).toString() -> {
                            set("view", BusinessAnalyticsServiceImpl.createViewEventName(businessAnalyticViewName))
                        }
                        else -> {
                            set(
                                "view",
                                BusinessAnalyticsServiceImpl.createViewEventNameAndId(businessAnalyticViewName, primaryGridId)
                            )
                        }
                    }
            }
            val value = StringBuilder()
                .append("{")
                .append("\"criteria\":")
                .append(impl.createCriteriaObject(criteria))
                .append(",")
                .append("\"items\":")
                .append(BusinessAnalyticsServiceImpl.createItemsArray(items))
                .append("}")
                .toString()
            set("value", value)
            set("eventSource", eventSource)
        }
        service.logEvent(event)
    } catch (exc: Throwable) {
    }
}

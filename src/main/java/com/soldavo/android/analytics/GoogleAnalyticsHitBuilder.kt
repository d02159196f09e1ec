/*
 * Collects hit fields in one mutable map through chained with* setters, then turns them into a
 * tracker map with buildEvent or buildAppView. Null strings are stored as empty strings. Numeric
 * ids become decimal strings under custom dimension keys taken from CustomDimensionIndex.
 * buildEvent removes category, action and label from the shared map, so a second buildEvent on the
 * same builder would no longer have those three fields.
 */
package com.soldavo.android.analytics

import com.google.analytics.tracking.android.Fields
import com.google.analytics.tracking.android.MapBuilder

class GoogleAnalyticsHitBuilder {
    /**
     * Keyed by Fields names; a later call that sets the same key overwrites the earlier value.
     */
    private val params: MutableMap<String, String>

    init {
        params = mutableMapOf()
    }

    fun withCategory(category: String?): GoogleAnalyticsHitBuilder {
        params[Fields.EVENT_CATEGORY] = category ?: ""
        return this
    }

    fun withAction(action: String?): GoogleAnalyticsHitBuilder {
        params[Fields.EVENT_ACTION] = action ?: ""
        return this
    }

    fun withLabel(label: String?): GoogleAnalyticsHitBuilder {
        params[Fields.EVENT_LABEL] = label ?: ""
        return this
    }

    fun withScreenName(screenName: String?): GoogleAnalyticsHitBuilder {
        params[Fields.SCREEN_NAME] = screenName ?: ""
        return this
    }

    /**
     * A null source is recorded as PLAYER's code rather than left out.
     */
    fun withEventSource(eventSource: EventSource?): GoogleAnalyticsHitBuilder {
        params[Fields.customDimension(CustomDimensionIndex.EVENT_SOURCE.value)] = eventSource?.value ?: EventSource.PLAYER.value
        return this
    }

    fun withContentId(contentId: Long): GoogleAnalyticsHitBuilder {
        params[Fields.customDimension(CustomDimensionIndex.CONTENT_ID.value)] = contentId.toString()
        return this
    }

    fun withKindId(kindId: Long): GoogleAnalyticsHitBuilder {
        params[Fields.customDimension(CustomDimensionIndex.KIND_ID.value)] = kindId.toString()
        return this
    }

    fun withTitleId(titleId: Long): GoogleAnalyticsHitBuilder {
        params[Fields.customDimension(CustomDimensionIndex.TITLE_ID.value)] = titleId.toString()
        return this
    }

    fun withSeconds(seconds: Int): GoogleAnalyticsHitBuilder {
        params[Fields.customDimension(CustomDimensionIndex.SECONDS.value)] = seconds.toString()
        return this
    }

    /**
     * Entries here overwrite same-named fields already set, and setters called afterwards
     * overwrite these in turn.
     */
    fun withParams(additionalParams: Map<String, String>): GoogleAnalyticsHitBuilder {
        if (!additionalParams.isEmpty()) {
            params.putAll(additionalParams)
        }

        return this
    }

    /**
     * Category, action and label go into createEvent's positional arguments, as null if never set,
     * with a null value argument. They are then removed, so setAll copies only the remaining
     * fields.
     */
    fun buildEvent(): Map<String, String> {
        val eventBuilder = MapBuilder.createEvent(params[Fields.EVENT_CATEGORY], params[Fields.EVENT_ACTION], params[Fields.EVENT_LABEL], null)
        params.remove(Fields.EVENT_CATEGORY)
        params.remove(Fields.EVENT_ACTION)
        params.remove(Fields.EVENT_LABEL)
        eventBuilder.setAll(params)
        return eventBuilder.build()
    }

    fun buildAppView(): Map<String, String> {
        val viewBuilder = MapBuilder.createAppView()
        viewBuilder.setAll(params)
        return viewBuilder.build()
    }
}

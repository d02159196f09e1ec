/*
 * A page-load event that pairs a view name with a string id; the secondary constructor turns a
 * Long id into decimal text, so 42L becomes "42".
 */
package com.soldavo.android.analytics

data class IdPageLoadEvent(override val pageViewName: BusinessAnalyticsViewName, val id: String) : PageLoadEvent() {
    constructor(pageViewName: BusinessAnalyticsViewName, id: Long) : this(pageViewName, id.toString())
}

/*
 * Models a page-load analytics event tied to a view name and an identifier kept as text.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.ui.toolkit.UnsignedKt

data class `PageLoadEvent$IdPageLoadEvent`(
    override val pageViewName: BusinessAnalyticsViewName,
    val id: String
) : UnsignedKt(0) {
    /**
     * Accepts a numeric id and stores its decimal text, so 42L becomes "42".
     */
    constructor(pageViewName: BusinessAnalyticsViewName, id: Long) : this(pageViewName, id.toString())

    override fun toString(): String = "IdPageLoadEvent(pageViewName=$pageViewName, id=$id)"
}

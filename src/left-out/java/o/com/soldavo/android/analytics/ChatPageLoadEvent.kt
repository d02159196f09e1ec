/*
 * Models a chat page-load analytics event that carries only its view name and passes 0 to its base
 * class.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.ui.toolkit.UnsignedKt

data class `PageLoadEvent$ChatPageLoadEvent`(override val pageViewName: BusinessAnalyticsViewName) : UnsignedKt(0) {
    override fun toString(): String = "ChatPageLoadEvent(pageViewName=$pageViewName)"
}

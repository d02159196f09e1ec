/*
 * Models a generic page-load analytics event that carries only the view name and passes 0 to its
 * base class.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.ui.toolkit.UnsignedKt

data class `PageLoadEvent$GenericPageLoadEvent`(override val pageViewName: BusinessAnalyticsViewName) : UnsignedKt(0) {
    override fun toString(): String = "GenericPageLoadEvent(pageViewName=$pageViewName)"
}

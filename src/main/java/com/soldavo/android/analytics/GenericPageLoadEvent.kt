/*
 * A page-load event holding just a view name, compared by that value as a data class.
 */
package com.soldavo.android.analytics

data class GenericPageLoadEvent(override val pageViewName: BusinessAnalyticsViewName) : PageLoadEvent()

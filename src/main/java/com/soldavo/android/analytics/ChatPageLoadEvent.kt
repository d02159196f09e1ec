/*
 * A page-load event whose only data is its view name, so equality depends on that name alone.
 */
package com.soldavo.android.analytics

data class ChatPageLoadEvent(override val pageViewName: BusinessAnalyticsViewName): PageLoadEvent()

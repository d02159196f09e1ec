package com.soldavo.android.analytics

/**
 * A screen that was shown, as reported to business analytics: GenericPageLoadEvent,
 * IdPageLoadEvent (a screen about one item) or ChatPageLoadEvent.
 */
sealed class PageLoadEvent {
    abstract val pageViewName: BusinessAnalyticsViewName
}

/*
 * Forwards a publisher click to onPublisherClickEvent, silently discarding any exception.
 */
package com.soldavo.android.analytics

internal fun BusinessAnalyticsServiceImpl.onPublisherSelected(itemId: String) {
    runCatching { onPublisherClickEvent(itemId) }
}

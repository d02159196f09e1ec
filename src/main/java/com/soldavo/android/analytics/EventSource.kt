/*
 * Pairs each event origin with the string code sent to analytics.
 */
package com.soldavo.android.analytics

enum class EventSource constructor(val value: String) {
    NOTIFICATION("1"),
    CHROMECAST("2"),
    PLAYER("3"),
    WIDGET("4")
}

/*
 * Holds one carousel entry's id, position, section header, value, algorithm and view; viewId
 * defaults to null.
 */
package com.soldavo.android.analytics

import androidx.annotation.Keep

@Keep
data class CarouselItem(
    val id: String,
    val ordinal: Int,
    val sectionHeader: String,
    val value: String,
    val algorithm: String,
    val viewName: BusinessAnalyticsViewName,
    val viewId: Long? = null
)

package com.soldavo.android.analytics.eventmodels

import com.soldavo.android.bean.Kind

/**
 * Analytics model describing a carousel and its content.
 */
data class CarouselAnalytic(
    val carouselId: String,
    val sectionHeader: String = "",
    val ordinal: Int,
    val content: List<Any?>,
    val algorithm: String = "",
    val kind: Kind?=null,
    val viewId:Long?=null
)

/*
 * Holds the four strings a carousel-loaded event reports, derived from its items.
 */
package com.soldavo.android.analytics

data class CarouselLoadedDynamicAttributes(
        val value: String,
        val sectionHeader: String,
        val algorithm: String,
        val view: String
)

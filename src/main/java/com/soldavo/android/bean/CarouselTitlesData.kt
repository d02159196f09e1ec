/*
 * Holds carousel titles, algorithm and kind; only hasLoaded can change after construction.
 */
package com.soldavo.android.bean

data class CarouselTitlesData(
    val titles: List<*>,
    val algorithm: String?,
    val kind: Kind? = null,
    var hasLoaded: Boolean = false,
    val collectionTitle: String = "")

/*
 * Genre identified by genreId, with an optional label and carouselItemId.
 */
package com.soldavo.android.bean

data class GenreSummary(
        val genreId: Long,
        val label: String?,
        val carouselItemId: String?)

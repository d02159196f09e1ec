package com.soldavo.android.bean

/**
 * A favorite or similar artist as lists show it: id, name, thumbnail URL ("" when the artist has
 * no portrait) and the analytics carousel item id.
 */
data class ArtistSummary(
        val id: Long,
        val name: String,
        val thumbnail: String,
        val carouselItemId: String
)

/*
 * Immutable, selectable search collection with a numeric id, a label and a carousel identifier.
 */
package com.soldavo.android.bean

data class SearchCollection(
        val id: Long,
        val label: String,
        val carouselId: String
) : Selectable

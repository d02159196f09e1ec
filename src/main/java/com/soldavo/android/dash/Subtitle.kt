/*
 * Immutable value pairing a subtitle's label and locale with three track indices.
 */
package com.soldavo.android.dash

data class Subtitle(
    val label: String,
    val locale: String,
    val trackInfoIndex: Int,
    val trackGroupIndex: Int,
    val trackIndex: Int
)

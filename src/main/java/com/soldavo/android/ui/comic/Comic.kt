package com.soldavo.android.ui.comic

/**
 * Equality compares all three properties.
 */
data class Comic(
    val pages: ArrayList<Page>,
    val panels: ArrayList<Panel>,
    val readingDirection: ReadingDirection
)

package com.soldavo.android.ui.comic

/**
 * Star-projected lists leave element types unchecked; equality compares all three properties.
 */
data class Comic(
    val pages: ArrayList<*>,
    val panels: ArrayList<*>,
    val readingDirection: ReadingDirection
)

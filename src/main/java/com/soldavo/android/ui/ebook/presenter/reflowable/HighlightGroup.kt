package com.soldavo.android.ui.ebook.presenter.reflowable

import java.util.ArrayList

/**
 * Holds a mutable ArrayList, so equals and hashCode change when highlights are added.
 */
data class HighlightGroup (

        /** The name of this group. */
        val label: String,

        /** The Highlights that this group represents. */
        val highlights: List<HighlightListItem>
)

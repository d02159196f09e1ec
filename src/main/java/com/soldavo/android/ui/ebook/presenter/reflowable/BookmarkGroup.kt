package com.soldavo.android.ui.ebook.presenter.reflowable

import java.util.ArrayList

/**
 * Holds a mutable ArrayList, so equals and hashCode change when bookmarks are added.
 */
data class BookmarkGroup(

        /** The name of the group. */
        val label: String,

        /** The Bookmarks that this group represents. */
        val bookmarks: List<BookmarkListItem>
)

package com.soldavo.android.bean

/**
 * An audiobook bookmark kept offline until it is synced: the title and the position in seconds.
 */
data class Bookmark(val contentId: Long, val position: Int)

/*
 * Holds one list entry's id, optional thumbnail and accessibility description.
 */
package com.soldavo.android.bean

data class BingePassListItem(
        val id: Long,
        val thumbnail: String?,
        val accessibilityContentDescription: String
)

/*
 * Immutable value describing one title list entry, and equality compares all six fields.
 */
package com.soldavo.android.compose.tv.common.components.titleListItem

data class TitleListItemModel(
    val id: Long,
    val thumbnail: String,
    val title: String,
    val primaryArtist: String,
    val kindId: Long,
    val kindName: String,
)

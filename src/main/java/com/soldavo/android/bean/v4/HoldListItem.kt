/*
 * Carries one hold entry's display text, thumbnail, title id, status and list position.
 */
package com.soldavo.android.bean.v4

import com.soldavo.android.bean.KindName

/**
 * thumbnail, actionText and contentDescription are the only non-null strings here.
 */
data class HoldListItem(
    val id: String?,
    val title: String?,
    val subTitle: String?,
    val kindName: KindName?,
    val thumbnail: String,
    val titleId: Long,
    val actionText: String,
    val status: HoldStatus?,
    val contentDescription: String,
    val position: Int
)

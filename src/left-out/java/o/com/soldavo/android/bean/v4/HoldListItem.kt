/*
 * Gathers one hold entry's texts, kind, thumbnail, title id, status, action text and list position
 * into one immutable value.
 */
package o.com.soldavo.android.bean.v4

import com.soldavo.android.bean.KindName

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

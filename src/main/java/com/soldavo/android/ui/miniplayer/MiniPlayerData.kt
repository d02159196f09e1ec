/*
 * Immutable values the mini player displays; only thumbnail may be null.
 */
package com.soldavo.android.ui.miniplayer

import com.soldavo.android.bean.KindName

data class MiniPlayerData(
    val kindName: KindName,
    val thumbnail: String?,
    val title: String,
    val subtitle: String,
    val playing: Boolean
)

/*
 * Holds the state the mini player displays: item kind, optional artwork and texts, and whether
 * playback is on.
 */
package o.com.soldavo.android.ui.miniplayer

import com.soldavo.android.bean.KindName

data class MiniPlayerData(
    val kindName: KindName,
    val thumbnail: String?,
    val title: String?,
    val subtitle: String?,
    val playing: Boolean
)

/*
 * Maps a content kind to its drawable; BINGEPASS gets ic_external, and every kind not listed falls
 * back to ic_video.
 */
package com.soldavo.android.ui.util

import com.soldavo.android.R
import com.soldavo.android.bean.KindName

fun getIconResourceIdForKind(kindName: KindName): Int {
    return when (kindName) {
        KindName.AUDIOBOOK -> R.drawable.ic_audiobook
        KindName.COMIC -> R.drawable.ic_comic
        KindName.EBOOK -> R.drawable.ic_ebook
        KindName.MUSIC -> R.drawable.ic_music
        KindName.BINGEPASS -> R.drawable.ic_external
        else -> R.drawable.ic_video
    }
}

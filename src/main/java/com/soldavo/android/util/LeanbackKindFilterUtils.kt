/*
 * Picks, from a server list of kinds, the enabled ones whose names map to one of the four
 * supported names, ordered by that fixed list.
 */
package com.soldavo.android.util

import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName

val orderedStbSupportedKindNames = listOf(
        KindName.MOVIE,
        KindName.TELEVISION,
        KindName.AUDIOBOOK,
        KindName.MUSIC
)

fun applyLeanbackKindsFilter(kinds: List<Kind>): ArrayList<Kind> {
    val enabledKinds = ArrayList<Kind>()
    // keep the order of orderedStbSupportedKindNames
    orderedStbSupportedKindNames.forEach { kindName ->
        kinds.firstOrNull({
            KindName.fromString(it.name) == kindName
        })?.let {
            if (it.enabled) {
                enabledKinds.add(it)
            }
        }
    }
    return enabledKinds
}

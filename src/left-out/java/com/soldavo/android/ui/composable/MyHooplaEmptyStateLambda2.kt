/*
 * Replays MyHooplaEmptyState with every argument captured from the first call, so a later
 * recomposition sees the same texts, icon, items, click handler and modifier.
 */
package com.soldavo.android.ui.composable

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpKt

// Restart block: re-invokes MyHooplaEmptyState with the captured arguments and change flags.
class MyHooplaEmptyStateLambda2(
    private val title: String,
    private val subtitle: String,
    private val description: String,
    private val iconResId: Int?,
    private val items: List<*>,
    private val onClick: Function1<*, *>,
    private val modifier: Modifier,
    private val changed: Int,
    private val defaults: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, ignored: Int) {
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
        // The composer and updated flags go between modifier and defaults; defaults passes through
        // unchanged, unlike changed, which gets bit 0 set.
        DpKt.MyHooplaEmptyState(title, subtitle, description, iconResId, items, onClick, modifier, composer, updateChangedFlags, defaults)
    }
}

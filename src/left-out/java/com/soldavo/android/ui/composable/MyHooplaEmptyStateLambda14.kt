/*
 * Replays EmptyStateIcon with the captured icon, modifier and flags when Compose calls this block
 * again.
 */
package com.soldavo.android.ui.composable

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpKt

// Restart block: re-invokes EmptyStateIcon with the captured arguments and change flags.
class MyHooplaEmptyStateLambda14(
    private val iconResId: Int,
    private val changed: Int,
    private val modifier: Modifier
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, ignored: Int) {
        // The Int passed to invoke is ignored; only the captured flags, with bit 0 set, feed
        // updateChangedFlags.
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
        DpKt.EmptyStateIcon(iconResId, updateChangedFlags, composer, modifier)
    }
}

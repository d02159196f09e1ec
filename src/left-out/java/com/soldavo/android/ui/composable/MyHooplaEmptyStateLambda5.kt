/*
 * Replays one of two text composables with the captured text and modifier. classId picks the
 * target and stays fixed for the block's life, so one class serves both views.
 */
package com.soldavo.android.ui.composable

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpKt

// Restart block: classId 0 re-invokes HeadingLargeTextView, any other value MediumTextView.
class MyHooplaEmptyStateLambda5(
    private val text: String,
    private val modifier: Modifier,
    private val changed: Int,
    private val classId: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, ignored: Int) {
        // Both branches prepare the flags the same way; they differ only in which text function
        // receives them.
        when (classId) {
            0 -> {
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                DpKt.HeadingLargeTextView(text, modifier, composer, updateChangedFlags)
            }
            else -> {
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                DpKt.MediumTextView(text, modifier, composer, updateChangedFlags)
            }
        }
    }
}

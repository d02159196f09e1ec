package com.soldavo.android.compose.tv.common.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class DefaultButtonByVariant(private val text: String, private val modifier: Modifier, private val onClick: Function0<Unit>, private val variant: Int) : @Composable () -> Unit{
    @Composable
    override fun invoke() {
        // variant 0 gives primary and 1 gives secondary; any other value, including negatives,
        // falls through to tertiary.
        when (variant) {
            0 -> PrimaryButton(text=text, modifier=modifier, onClick=onClick)
            1 -> SecondaryButton(text=text, modifier=modifier, onClick=onClick)
            else -> TertiaryButton(text=text, modifier=modifier, onClick=onClick)
        }
    }
}

package com.soldavo.android.compose.common

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type

/**
 * Runs onActivate when Enter (or the D-pad centre) is released while the element has focus, so a
 * keyboard can press what a finger taps.
 */
fun Modifier.activateOnEnter(onActivate: () -> Unit): Modifier = onKeyEvent { event ->
    val enter = event.key == Key.Enter || event.key == Key.NumPadEnter || event.key == Key.DirectionCenter
    if (enter && event.type == KeyEventType.KeyUp) {
        onActivate()
        true
    } else {
        false
    }
}

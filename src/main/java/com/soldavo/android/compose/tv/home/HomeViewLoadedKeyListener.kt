/*
 * Ends the process with status 0 when Back is pressed down. Other keys and key-up events get
 * false, which leaves them unconsumed.
 */
package com.soldavo.android.compose.tv.home

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlin.system.exitProcess

// Pressing Back on the home screen closes the app.
val HomeViewLoadedKeyListener: Function1<KeyEvent, Boolean> = {
    if (it.type == KeyEventType.KeyDown) {
        when (it.key) {
            Key.Back -> {
                exitProcess(0)
            }
            else -> {
            }
        }
    }

    false
}

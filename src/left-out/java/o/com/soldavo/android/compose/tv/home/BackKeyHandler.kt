/*
 * Key handler that ends the whole process with status 0 on a matching Back event, and otherwise
 * returns false.
 */
package o.com.soldavo.android.compose.tv.home

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import com.google.common.base.Ascii
import kotlin.jvm.functions.Function1
import com.soldavo.android.ui.uiutils.UuidKt
import kotlin.system.exitProcess

object BackKeyHandler : Function1<Any?, Any?> {

    // Exits the app when the Back key arrives with key event type 2.
    override fun invoke(event: Any?): Any? {
        // An argument that is not a KeyEvent throws ClassCastException here, before any check
        // runs.
        val keyEvent = (event as KeyEvent).nativeKeyEvent
        if (Ascii.equals_impl0(UuidKt.getType_ZmokQxo(keyEvent), 2) &&
            Key(keyEvent.keyCode) == Key.Back
        ) {
            exitProcess(0)
        }
        // exitProcess never returns, so callers only ever see false.
        return false
    }
}

/*
 * Emits a value into a shared flow from a new coroutine on the main dispatcher, so callers need
 * not suspend; any emission failure is swallowed.
 */
package com.soldavo.android.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

object ViewModelUtils {

    fun <T> MutableSharedFlow<T>.publish(data: T) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                emit(data)
            } catch (t: Throwable) {
                // Emission failures are ignored.
            }
        }
    }
}

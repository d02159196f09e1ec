/*
 * Runs a block fire-and-forget on the IO dispatcher in a fresh scope, discarding any exception it
 * throws.
 */
@file:JvmName("IOCoroutineCompat")

package com.soldavo.android.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun execute(block: () -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        try {
            block()
        } catch (ignore: Throwable) {
        }
    }
}

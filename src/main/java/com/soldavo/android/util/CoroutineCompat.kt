/*
 * Each call creates a fresh CoroutineScope, so the work is tied to no lifecycle or parent and is
 * never cancelled automatically. The launch helpers swallow every Throwable, including
 * cancellation. The async helpers return the block's result or rethrow its failure from await.
 */
package com.soldavo.android.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Cancelling the caller ends only its await; the block keeps running in its own scope.
 */
suspend inline fun <T> asyncAwait(context: CoroutineDispatcher, crossinline block: () -> T): T {
    return CoroutineScope(context).async {
        block.invoke()
    }.await()
}
inline fun launchOnDispatcher(context: CoroutineDispatcher = Dispatchers.IO, crossinline block: () -> Any?) {
        CoroutineScope(context).launch {
            try {
                block.invoke()
            } catch (t: Throwable) {
            }
        }
}
inline fun launchSuspendOnDispatcher(context: CoroutineDispatcher = Dispatchers.IO, crossinline block: suspend CoroutineScope.() -> Any?) {
        CoroutineScope(context).launch {
            try {
                block.invoke(this)
            } catch (t: Throwable) {
            }
        }
}
/**
 * Returns the Job, so callers can cancel this Main-thread work themselves.
 */
inline fun <T> launchUICoroutine(crossinline block: suspend CoroutineScope.() -> T): Job {
        return CoroutineScope(context = Dispatchers.Main).launch {
            try {
                block.invoke(this)
            } catch (t: Throwable) {
            }
        }
}
suspend fun <T> suspendingAsyncAwait(context: CoroutineDispatcher, block: suspend () -> T): T {
    return CoroutineScope(context).async {
        block.invoke()
    }.await()
}

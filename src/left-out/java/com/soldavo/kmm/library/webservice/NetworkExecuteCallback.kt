/*
 * Wraps an optional callback as a one-argument function with two behaviours: it either hands a
 * server response to the callback and returns Unit, or builds a read-only snapshot with a fresh
 * id.
 */
package com.soldavo.kmm.library.webservice

import androidx.compose.runtime.snapshots.ReadonlySnapshot
import androidx.compose.runtime.snapshots.SnapshotIdSet
import androidx.compose.runtime.snapshots.lock
import androidx.compose.runtime.snapshots.nextSnapshotId

// classId selects which of the two merged lambda bodies runs.
internal class NetworkExecuteCallback(
    private val classId: Int,
    private val callback: ((Any) -> Unit)?
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        when (classId) {
            0 -> {
                // Any result that is not a KMMServerResponse fails this cast with a
                // ClassCastException.
                val response = result as KMMServerResponse
                callback?.invoke(response)
            }
            else -> {
                val exclude = result as SnapshotIdSet
                // The shared counter is read and advanced under the lock, so two concurrent calls
                // never get the same id; the value before the increment becomes the snapshot id.
                val id = synchronized(lock) {
                    nextSnapshotId++
                }
                return ReadonlySnapshot(id, exclude, callback)
            }
        }
        return Unit
    }
}

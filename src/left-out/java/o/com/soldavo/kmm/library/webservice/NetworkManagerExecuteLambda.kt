/*
 * One function object holding two callbacks chosen by classId: 0 forwards a KMMServerResponse to
 * the optional callback and returns Unit, doing nothing when callback is null, and any other id
 * builds a ReadonlySnapshot over the given SnapshotIdSet.
 */
package o.com.soldavo.kmm.library.webservice

import androidx.compose.runtime.snapshots.ReadonlySnapshot
import androidx.compose.runtime.snapshots.SnapshotIdSet
import androidx.compose.runtime.snapshots.SnapshotKt
import kotlin.Unit
import kotlin.jvm.functions.Function1

// classId picks which of the two merged callbacks runs
class NetworkManagerExecuteLambda(
    private val classId: Int,
    private val callback: Function1<Any?, Unit>?
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> {
                val networkResponse = p1 as KMMServerResponse

                callback?.invoke(networkResponse)
                Unit
            }
            else -> {
                val id = p1 as SnapshotIdSet

                // Postfix increment returns the old counter: with nextSnapshotId at 5 the snapshot
                // gets 5 and the counter becomes 6, and the lock keeps concurrent callers from
                // sharing an id.
                val nextId = synchronized(SnapshotKt.lock) {
                    SnapshotKt.nextSnapshotId++
                }

                ReadonlySnapshot(nextId, id, callback)
            }
        }
    }
}

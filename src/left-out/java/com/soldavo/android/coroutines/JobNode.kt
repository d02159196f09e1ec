/*
 * Lets a completion handler, linked into a job's handler list or held as the job's single state,
 * detach itself from that job. dispose rereads the job's state in a loop. When the state holds a
 * list, the node marks its own next pointer with a Removed marker and has the next node repair its
 * back link. When the state is this very node, it swaps in the empty active state. job must be set
 * before dispose or toString runs.
 */
package com.soldavo.android.coroutines

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Removed

abstract class JobNode : LockFreeLinkedListNode(), InternalCompletionHandler, DisposableHandle,
        Incomplete {
    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var job: JobSupport

    final override fun isActive(): Boolean = true

    final override fun dispose() {
        val job = this.job
        while (true) {
            val state = job.`getState$kotlinx_coroutines_core`()
            // A state that is not a node may be a list holder, or a state with no list, in which
            // case nothing remains to unlink.
            if (state !is JobNode) {
                // The node sits in the job's list: mark it removed and unlink it
                if (state is Incomplete && state.list != null) {
                    while (true) {
                        val next = this.next
                        // A Removed marker means the node is already unlinked, so dispose ends
                        // with no change.
                        if (next is Removed) {
                            next.ref
                            return
                        }
                        // A node whose next points to itself is not in any list.
                        if (next === this) {
                            next as LockFreeLinkedListNode
                            return
                        }
                        val node = next as LockFreeLinkedListNode
                        val removedRefUpdater = LockFreeLinkedListNode.`_removedRef$volatile$FU`
                        var removed = removedRefUpdater.get(node) as Removed?
                        if (removed == null) {
                            removed = Removed(node)
                            removedRefUpdater.set(node, removed)
                        }
                        // The CAS is retried only while next is unchanged; once another thread
                        // changes it, the outer loop reads the new next.
                        do {
                            val nextUpdater = LockFreeLinkedListNode.`_next$volatile$FU`
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                node.correctPrev()
                                return
                            }
                        } while (nextUpdater.get(this) === next)
                    }
                }
                return
            }
            // The state is some other single node, so this one is not attached, and breaking out
            // ends dispose.
            if (state !== this) {
                break
            }
            // The node is the job's single state: replace it with the empty active state
            val empty = JobKt.EMPTY_ACTIVE
            // If the state changes between reads, the outer loop checks the new state again.
            do {
                val stateUpdater = JobSupport.`_state$volatile$FU`
                if (stateUpdater.compareAndSet(job, state, empty)) {
                    return
                }
            } while (stateUpdater.get(job) === state)
        }
    }

    /**
     * A single node carries no list of its own.
     */
    final override fun getList(): NodeList? = null

    open fun getParent(): Job = job

    final override fun toString(): String =
            "${javaClass.simpleName}@${JobKt.getHexAddress(this)}[job@${JobKt.getHexAddress(job)}]"
}

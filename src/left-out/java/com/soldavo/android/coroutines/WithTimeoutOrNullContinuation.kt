/*
 * Saves the state of a suspended withTimeoutOrNull call and passes control back into it when
 * resumed.
 */
package com.soldavo.android.coroutines

import kotlin.jvm.internal.Ref
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class WithTimeoutOrNullContinuation(completion: Continuation<*>?) : ContinuationImpl(completion) {
    @JvmField
    var result: Any? = null

    @JvmField
    var label = 0

    @JvmField
    var timeoutRef: Ref.ObjectRef<*>? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets the sign bit of label to mark this as a resumption rather than a fresh call.
        label = label or Integer.MIN_VALUE
        // Re-enters withTimeoutOrNull with this continuation, which carries the saved label,
        // result and timeoutRef.
        return JobKt.withTimeoutOrNull(0L, null, this)
    }
}

/*
 * Supplies zero-argument callbacks for the preview adapter that do nothing and return Unit.
 */
package com.soldavo.android.compose.tooling

import kotlin.jvm.internal.Lambda
import kotlin.Unit
import kotlin.jvm.functions.Function0

/** No-op callbacks used by the preview adapter; [classId] tells the shared instances apart. */
class ComposeViewAdapterNoOpCallback(arity: Int, val classId: Int) : Lambda<Any?>(arity), Function0<Any?> {
    /**
     * Every classId returns Unit, so the three shared instances act the same and differ only in
     * classId.
     */
    override fun invoke(): Any? {
        when (classId) {
            0 -> return Unit
            1 -> return Unit
            else -> return Unit
        }
    }

    companion object {
        @JvmField
        val INSTANCE = ComposeViewAdapterNoOpCallback(0, 0)

        @JvmField
        val SECOND_INSTANCE = ComposeViewAdapterNoOpCallback(0, 1)

        @JvmField
        val THIRD_INSTANCE = ComposeViewAdapterNoOpCallback(0, 2)
    }
}

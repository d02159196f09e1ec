/*
 * A Function0 that returns null for any classId, shared through two companion instances built with
 * 0 and 1.
 */
package com.soldavo.android.analytics

import kotlin.jvm.functions.Function0

class BusinessAnalyticsServiceImplNullLambda(private val classId: Int) :
    Function0<Any?> {
    override fun invoke(): Any? {
        return null
    }

    companion object {
        val INSTANCE = BusinessAnalyticsServiceImplNullLambda(0)
        val INSTANCE1 = BusinessAnalyticsServiceImplNullLambda(1)
    }
}

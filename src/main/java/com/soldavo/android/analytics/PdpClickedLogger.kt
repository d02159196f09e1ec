// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.soldavo.android.analytics

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Sends a click event on the title details view, whose label and optional value come from the
 * caller and whose view combines TITLE_DETAILS with titleId. invoke runs invokeSuspend once on a
 * copy bound to the given continuation. Nothing is sent when analyticsWebService is null, and any
 * Throwable from building or sending is swallowed.
 */
internal class PdpClickedLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    private val label: String,
    private val titleId: Long,
    private val value: String?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()

        try {
            val webService = impl.analyticsWebService
            if (webService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data.put("interactionType", "EVENT")
                data.put("category", "CLICK")
                data.put("label", label)
                // titleId is turned into text for the view; for example, 42 becomes "42" before
                // createViewEventNameAndId combines it with TITLE_DETAILS.
                data.put("view", BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.TITLE_DETAILS, titleId.toString()))
                if (value != null) {
                    data.put("value", value)
                }
                webService.logEvent(data)
            }
        } catch (ignored: Throwable) {
        }

        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {

        // this.value is needed because the parameter named value, which is the scope, shadows the
        // field.
        return PdpClickedLogger(impl, label, titleId, this.value, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as PdpClickedLogger).invokeSuspend(Result.success(Unit))
    }
}

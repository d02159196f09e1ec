// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.soldavo.android.analytics

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Sends one analytics event whose type, category, label, view and optional value and source come
 * from the caller, run as a coroutine body. invoke copies the object bound to the given
 * continuation and runs invokeSuspend once. Nothing is sent when the service's analyticsWebService
 * is null, and any Throwable from building or sending the event is dropped, so the body still
 * returns Unit.
 */
internal class HootieEventLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    private val eventType: String,
    private val category: String,
    private val label: String,
    private val value: String?,
    private val view: String,
    private val source: String?,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()

        try {
            val webService = impl.analyticsWebService
            if (webService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data.put("interactionType", eventType)
                data.put("category", category)
                data.put("label", label)
                // A null value or source is left out of the map rather than stored as null.
                if (value != null) {
                    data.put("value", value)
                }
                data.put("view", view)
                if (source != null) {
                    data.put("eventSource", source)
                }
                webService.logEvent(data)
            }
        } catch (ignored: Throwable) {
        }

        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {

        // The parameter named value here is the scope and is ignored; this.value passes the
        // captured event value to the copy.
        return HootieEventLogger(impl, eventType, category, label, this.value, view, source, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as HootieEventLogger).invokeSuspend(Result.success(Unit))
    }
}

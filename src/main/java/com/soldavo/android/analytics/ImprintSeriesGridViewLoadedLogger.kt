// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.soldavo.android.analytics

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Reports that a series grid was loaded for an imprint. The view combines BROWSE_IMPRINT with
 * imprintId, and the value comes from createSeriesGridLoadValue, given a map holding imprintId
 * together with the loaded items. invoke runs invokeSuspend once on a copy bound to the given
 * continuation. When analyticsWebService is null nothing is sent, and any Throwable is discarded.
 */
internal class ImprintSeriesGridViewLoadedLogger(
    private val imprintId: Long,
    private val impl: BusinessAnalyticsServiceImpl,
    private val items: List<*>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed Result is rethrown here, before imprintMap is built.
        result.getOrThrow()

        try {
            // This map is built before the null check, so it is created even when no event is
            // sent; for example, imprintId 7 gives {imprintId=7}.
            val imprintMap = hashMapOf("imprintId" to imprintId)
            val webService = impl.analyticsWebService
            if (webService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                impl.putGridViewLoadedInteractionCategoryLabel(data)

                val view = BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_IMPRINT, imprintId.toString())
                data.put("view", view)

                val value = impl.createSeriesGridLoadValue(imprintMap, items)
                data.put("value", value)

                data.put("eventSource", "")

                webService.logEvent(data)
            }
        } catch (ignored: Throwable) {
        }

        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {

        return ImprintSeriesGridViewLoadedLogger(imprintId, impl, items, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as ImprintSeriesGridViewLoadedLogger).invokeSuspend(Result.success(Unit))
    }
}

// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.soldavo.android.analytics

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Logs a fixed CLICK event labelled imprints_click, whose view pairs the publisher browse view
 * name with publisherId. invoke creates a copy tied to the given continuation and runs
 * invokeSuspend once. That sends nothing when analyticsWebService is null and discards any
 * Throwable, returning Unit either way.
 */
internal class ImprintCarouselItemClickedLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    private val publisherId: String,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed Result passed in is rethrown before any event data is built.
        result.getOrThrow()

        try {
            val webService = impl.analyticsWebService
            if (webService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data.put("interactionType", "EVENT")
                data.put("category", "CLICK")
                data.put("label", "imprints_click")
                data.put("view", BusinessAnalyticsServiceImpl.createViewEventNameAndId(BusinessAnalyticsViewName.BROWSE_COMIC_PUBLISHER, publisherId))
                webService.logEvent(data)
            }
        } catch (ignored: Throwable) {
        }

        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {

        // Only impl and publisherId are captured, so every copy sends the same event for that
        // publisher.
        return ImprintCarouselItemClickedLogger(impl, publisherId, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as ImprintCarouselItemClickedLogger).invokeSuspend(Result.success(Unit))
    }
}

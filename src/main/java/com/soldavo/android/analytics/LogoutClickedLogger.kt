// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.soldavo.android.analytics

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Sends a fixed logout click event whose view is the SETTINGS view name, as a coroutine body with
 * no event parameters. invoke creates a copy tied to the given continuation and runs invokeSuspend
 * once. No event goes out when analyticsWebService is null, and any Throwable while building or
 * sending is discarded, leaving Unit as the result.
 */
internal class LogoutClickedLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed Result passed in is rethrown before the event map is created.
        result.getOrThrow()

        try {
            val webService = impl.analyticsWebService
            if (webService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data.put("interactionType", "EVENT")
                data.put("category", "CLICK")
                data.put("label", "logout")
                data.put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.SETTINGS))
                webService.logEvent(data)
            }
        } catch (ignored: Throwable) {
        }

        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {

        // Only impl is captured, so each copy sends an identical event.
        return LogoutClickedLogger(impl, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as LogoutClickedLogger).invokeSuspend(Result.success(Unit))
    }
}

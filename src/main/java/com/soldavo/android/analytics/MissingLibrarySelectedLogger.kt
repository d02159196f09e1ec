// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.soldavo.android.analytics

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Sends a fixed REGISTRATION event whose view is the REGISTRATION_FIND_LIBRARY view name, run as a
 * coroutine body. invoke runs invokeSuspend once on a copy bound to the given continuation.
 * Nothing is sent while analyticsWebService is null, and a Throwable from building or sending the
 * map is caught and dropped, so the body returns Unit.
 */
internal class MissingLibrarySelectedLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed Result is rethrown before the web service is read.
        result.getOrThrow()

        try {
            val webService = impl.analyticsWebService
            if (webService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data.put("interactionType", "EVENT")
                // The category is REGISTRATION, not the CLICK used by the click loggers.
                data.put("category", "REGISTRATION")
                data.put("label", "request_hoopla_here")
                data.put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_FIND_LIBRARY))
                webService.logEvent(data)
            }
        } catch (ignored: Throwable) {
        }

        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {

        return MissingLibrarySelectedLogger(impl, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as MissingLibrarySelectedLogger).invokeSuspend(Result.success(Unit))
    }
}

// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.soldavo.android.analytics

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Sends a fixed REGISTRATION event labelled privacy_policy on the REGISTRATION_WELCOME view, run
 * as a coroutine body that takes no event data. invoke creates a copy bound to the given
 * continuation and runs invokeSuspend once. The event is skipped when analyticsWebService is null,
 * and any Throwable from building or sending it is caught and dropped, so Unit is returned.
 */
internal class PrivacyPolicySelectedLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed Result is rethrown before the event map is built.
        result.getOrThrow()

        try {
            val webService = impl.analyticsWebService
            if (webService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data.put("interactionType", "EVENT")
                data.put("category", "REGISTRATION")
                data.put("label", "privacy_policy")
                data.put("view", BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.REGISTRATION_WELCOME))
                webService.logEvent(data)
            }
        } catch (ignored: Throwable) {
        }

        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {

        // Only impl is carried to the copy, since the event has no per-call data.
        return PrivacyPolicySelectedLogger(impl, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as PrivacyPolicySelectedLogger).invokeSuspend(Result.success(Unit))
    }
}

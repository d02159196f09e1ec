// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.NetworkStatusValue
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Reports a network status as an analytics event with interaction type TEST, whose value is the
 * given NetworkStatusValue serialized to JSON by the service's jsonUtil. invoke runs invokeSuspend
 * once on a copy tied to the given continuation. Nothing is sent when analyticsWebService is null,
 * and a Throwable from serializing or sending is discarded.
 */
internal class NetworkConnectionFailedLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    private val networkStatusValue: NetworkStatusValue,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed Result is rethrown before anything is serialized.
        result.getOrThrow()

        try {
            val webService = impl.analyticsWebService
            if (webService != null) {
                val data = BusinessAnalyticsServiceImpl.createBaseEventData()
                data.put("interactionType", "TEST")
                // No category or view is put for this event, unlike the click loggers.
                data.put("label", "network_state_event")
                data.put("value", impl.jsonUtil.toJson(networkStatusValue))
                webService.logEvent(data)
            }
        } catch (ignored: Throwable) {
        }

        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {

        return NetworkConnectionFailedLogger(impl, networkStatusValue, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as NetworkConnectionFailedLogger).invokeSuspend(Result.success(Unit))
    }
}

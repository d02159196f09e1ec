// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.ViewDetails
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Sends a login click event whose view is a JSON string of ViewDetails, holding the view name and
 * an optional kind id. invoke runs invokeSuspend once on a copy tied to the given continuation.
 * The event is skipped when analyticsWebService is null, and a Throwable from serializing or
 * sending does not reach the caller.
 */
internal class LoginClickedLogger(
    private val impl: BusinessAnalyticsServiceImpl,
    private val viewName: BusinessAnalyticsViewName,
    private val kindId: Long?,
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
                data.put("label", "login")
                // viewName.name is the enum constant's name, and a null kindId stays null rather
                // than becoming the text "null"; for example, SETTINGS with kindId 12 gives
                // ViewDetails("SETTINGS", "12").
                data.put("view", impl.jsonUtil.toJson(ViewDetails(viewName.name, kindId?.toString())))
                webService.logEvent(data)
            }
        } catch (ignored: Throwable) {
        }

        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {

        return LoginClickedLogger(impl, viewName, kindId, completion as Continuation<Any?>)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as LoginClickedLogger).invokeSuspend(Result.success(Unit))
    }
}

package com.soldavo.android.controller

import com.soldavo.android.bean.Kind
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.CoroutineScope

class HomeControllerImplLoadOrderedKinds(
    val controller: HomeControllerImpl
) : suspend (CoroutineScope) -> Any? {

    // Any failure while loading the enabled kinds falls back to an empty list.
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return try {
            val enabledKinds = controller.webService.getEnabledKinds()
            // The cast assumes a successful response; any other response type throws and also ends
            // in the empty list.
            controller.getOrderedKindsList((enabledKinds as OkWithDataResponse<List<Kind>>).data)
        } catch (e: Throwable) {
            emptyList<Any>()
        }
    }
}

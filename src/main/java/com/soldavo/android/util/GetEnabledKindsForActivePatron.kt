/*
 * Fetches the enabled kinds on the IO dispatcher and narrows them to the supported set, returning
 * an empty list on any failure.
 */
package com.soldavo.android.util

import com.soldavo.android.bean.Kind
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getEnabledKindsForActivePatron(webService: WebService): List<Kind> =
    withContext(Dispatchers.IO) {
        try {
            // Either cast not matching throws here and lands in the catch, so the caller gets an
            // empty list instead of an error.
            val kinds = (webService as WebServiceImpl).getEnabledKinds() as OkWithDataResponse<List<Kind>>
            // only return kinds that are supported and enabled
            applyLeanbackKindsFilter(kinds.data)
        } catch (e: Throwable) {
            emptyList()
        }
    }

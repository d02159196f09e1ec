/*
 * Turns a successful library search into callback calls: an empty list reports no libraries, and
 * otherwise the libraries are mapped to UI entries and passed on.
 */
package com.soldavo.android.controller

import com.soldavo.android.controller.registration.MessageType
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.bean.Library
import com.soldavo.android.controller.registration.mapToUILibraries
import kotlinx.coroutines.CoroutineScope

internal class SearchForLibrariesSuccessHandler(private val response: OkWithDataResponse<List<Library>>, private val impl: EmailPasswordControllerImpl) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Unlike the error handler, which passes no message, an empty result reports the
        // empty-search message.
        if (response.data.isEmpty()) {
            impl.callback?.onNoLibrariesFound(MessageType.EMPTY_SEARCH_RESULT_MESSAGE)
        } else {
            impl.callback?.onLibraries(mapToUILibraries(response.data))
        }
    }
}

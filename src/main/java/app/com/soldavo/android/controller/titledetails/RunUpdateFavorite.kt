/*
 * Adds or removes a title from favorites with an authenticated REST call, then reports the outcome
 * to the callback on the main thread.
 */
package app.com.soldavo.android.controller.titledetails

import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun TitleDetailsControllerImpl.runUpdateFavorite(titleId: Long, favorited: Boolean) {
    try {
        val restWebService = (webService as WebServiceImpl).restWebService
        // POST adds the favorite, DELETE removes it
        val response: Response = try {
            restWebService.httpClient.execute(
                Request(
                    method = if (favorited) Method.POST else Method.DELETE,
                    url = restWebService.urlProvider.baseUrl + "/v2/favorites/titles/" + titleId,
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            // A transport exception becomes an ErrorResponse, so it takes the same failure route
            // as a bad status.
            ErrorResponse()
        }

        // Only OK_NO_RESPONSE counts as success. Any other status, including OK, is thrown into
        // the outer catch.
        when ((response as GenericResponse).status) {
            ResponseStatus.OK_NO_RESPONSE -> {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onUpdateFavoriteSuccess(favorited)
                }
            }
            else -> throw Exception()
        }
    } catch (e: Throwable) {
        CoroutineScope(Dispatchers.Main).launch {
            // The failure callback gets no response detail, because getNonEmptyError is given
            // null.
            callback?.onUpdateFavoriteFailed(getNonEmptyError(null))
        }
    }
}

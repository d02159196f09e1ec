/*
 * Loads the data for a title details screen and hands it to a fragment. If the user has a
 * non-blank auth token, it first posts a GraphQL query for the patron's library card URL; any
 * failure there leaves the URL empty. It then fetches the title by id, and on the main dispatcher
 * passes the title, URL and authentication flag to the fragment taken from koin.logger, logging an
 * analytics event when a deep link was given. Any throwable in the outer block sends a generic
 * error message to the fragment's failure callback instead.
 */
package o.com.soldavo.android.controller.titledetails

import com.soldavo.android.R
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.TitleDetailsData
import com.soldavo.android.ui.fragment.TitleDetailsFragment
import com.soldavo.android.util.fetchTitleById
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import o.com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import o.com.soldavo.android.analytics.BusinessAnalyticsViewName
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.webservices.ErrorResponse
import o.com.soldavo.android.webservices.Method
import o.com.soldavo.android.webservices.OkWithDataResponse
import o.com.soldavo.android.webservices.Request
import o.com.soldavo.android.webservices.Response
import o.com.soldavo.android.webservices.manager.Query
import o.com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.service.FrameworkService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Returns once the main-thread work is launched and does not wait for the fragment callbacks or
 * the analytics call to finish.
 */
suspend fun loadTitleDataCoroutine(koin: Koin, titleId: Long, deepLinkUrl: String) {
    try {
        var libraryCardUrl = ""
        // A token that is empty or only whitespace counts as unauthenticated, so the query is
        // skipped and the URL stays "".
        val unauthenticated = Framework.instance.user.authToken.isBlank()
        if (!unauthenticated) {
            val graphQLWebService = (koin.scopeRegistry as WebServiceImpl).graphQLWebService
            // Any failure while querying falls back to an error response
            val hooplaResponse :Response = try {
                (graphQLWebService.instanceRegistry as HttpUrlConnectionClient).execute(
                    Request(
                        Method.POST,
                        graphQLWebService.scopeRegistry as String,
                        graphQLWebService.logger as Map<String, String>,
                        null,
                        Koin.wrapQuery(
                            listOf(
                                Query.QueryBlock(
                                    "patron",
                                    null,
                                    "library{ settings{ libraryCardUrl }}"
                                )
                            ).joinToString(" ") { it.toString() }
                        ),
                        true,
                        null,
                        false,
                        0,
                        null,
                        { json -> graphQLWebService.parseLibraryCardUrl(json) },
                        null
                    )
                )
            } catch (t: Throwable) {
                ErrorResponse()
            }
            // Only an OkWithDataResponse supplies the URL. An ErrorResponse, any other response or
            // null data gives "", so a network failure never fails the whole load.
            libraryCardUrl = ((hooplaResponse as? OkWithDataResponse)?.data as String?) ?: ""
        }

        // A missing title throws into the outer catch, and the library card result is discarded.
        val title: Title = fetchTitleById(titleId) ?: throw Exception()

        // Each launch uses a new scope, so the work is not tied to the caller's coroutine.
        CoroutineScope(Dispatchers.Main).launch {
            // If this is null, no data is delivered, but the analytics event below still fires.
            val fragment = koin.logger as TitleDetailsFragment?

            fragment?.onTitleDataLoaded(
                TitleDetailsData(
                    title,
                    libraryCardUrl,
                    unauthenticated
                )
            )

            // An empty deepLinkUrl, for example "", means no analytics event is sent.
            if (deepLinkUrl.isNotEmpty()) {
                (koin.instanceRegistry as BusinessAnalyticsServiceImpl).onAvailableOnHooplaDeepLinkEvent(
                    BusinessAnalyticsViewName.TITLE_DETAILS,
                    titleId,
                    deepLinkUrl
                )
            }
        }
    } catch (t: Throwable) {
        // The failure callback also runs on the main dispatcher and receives the localized generic
        // error string.
        CoroutineScope(Dispatchers.Main).launch {
            (koin.logger as TitleDetailsFragment?)?.onTitleDataLoadFailed((FrameworkServiceFactory.getInstance() as FrameworkService).getString(R.string.generic_error))
        }
    }
}

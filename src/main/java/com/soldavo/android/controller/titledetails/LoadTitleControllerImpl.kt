/*
 * Loads a title's details on a background IO coroutine, then builds the matching detail-screen UI
 * delegate on the main thread. For signed-in users it first asks the GraphQL service for the
 * library card url, and any request failure leaves that url empty. The title is then fetched by
 * id. If that fetch yields null, or anything else in the background block throws, the main thread
 * shows a generic error toast and pops the back stack. The callback has to be a
 * TitleDetailsFragment, since both result paths cast it.
 */
package com.soldavo.android.controller.titledetails

import android.widget.Toast
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.TitleDetailsData
import com.soldavo.android.controller.Controller
import com.soldavo.android.service.DefaultFrameworkService
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.DeletedTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.TitleDetailsUiDelegate
import com.soldavo.android.ui.fragment.TitleDetailsFragment
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.manager.Query
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.analytics.onAvailableOnHooplaDeepLinkEvent
import com.soldavo.android.util.fetchTitleById

class LoadTitleControllerImpl : LoadTitleController {

    /**
     * When null, no delegate is built and no error toast is shown, but the deep link analytics
     * event is still logged on success.
     */
    var callback: LoadTitleController.Callback? = null

    val analytics: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService

    override fun loadTitleData(titleId: Long, deepLinkUrl: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val instance = Framework.instance
                var libraryCardUrl = ""
                // A blank auth token marks the user as anonymous. That skips the library card
                // request, and the flag is passed on in TitleDetailsData.
                val isAnonymous = instance.user.authToken.isBlank()
                if (!isAnonymous) {
                    val graphQLWebService = instance.webService.graphQLWebService
                    // Request failures fall back to an empty library card url
                    val response: Response = try {
                        graphQLWebService.httpClient.execute(
                            Request(
                                method = Method.POST,
                                url = graphQLWebService.url,
                                headers = graphQLWebService.defaultHeaders,
                                jsonBody = GraphQLWebServiceImpl.wrapQuery(
                                    Query("patron", null, "library{ settings{ libraryCardUrl }}").buildQuery()
                                ),
                                useAuthToken = true,
                                responseParser = { JSONResponseParser.jsonToLibraryCardUrl(it.responseBody) }
                            )
                        )
                    } catch (t: Throwable) {
                        ErrorResponse()
                    }
                    // Only an OkWithDataResponse yields a url, and its null data becomes an empty
                    // string. Any other response, such as the ErrorResponse from the catch above,
                    // also gives an empty string. Non-string data fails the cast and ends in the
                    // outer error path.
                    libraryCardUrl = when (response) {
                        is OkWithDataResponse<*> -> response.data as String? ?: ""
                        else -> ""
                    }
                }

                // A missing title throws, so it reaches the outer catch and its error toast.
                val title = fetchTitleById(titleId) ?: throw Exception()
                // The fragment, its activity and the delegates are touched only from the main
                // thread.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.let {
                        val data = TitleDetailsData(title, libraryCardUrl, isAnonymous)
                        val fragment = it as TitleDetailsFragment
                        val activity = fragment.activity
                        // If the fragment has no activity, no delegate is set and nothing is
                        // shown.
                        if (activity != null) {
                            val loadedTitle = data.title
                            // Titles without contents are shown as deleted
                            val delegate: TitleDetailsUiDelegate =
                                if (!loadedTitle.contents.isNullOrEmpty()) {
                                    // Only titles with contents reach this branch. For example, a
                                    // TELEVISION title with 2 contents gets the television
                                    // delegate, while one with a single content falls through to
                                    // the non-list delegate.
                                    if (loadedTitle.kindName == KindName.MUSIC) {
                                        MusicTitleDetailsUiDelegate(activity, fragment, data)
                                    } else if (loadedTitle.kindName == KindName.BINGEPASS) {
                                        BingePassTitleDetailsUiDelegate(activity, fragment, data)
                                    } else if (loadedTitle.kindName == KindName.TELEVISION && loadedTitle.contents.size > 1) {
                                        TelevisionTitleDetailsUiDelegate(activity, fragment, data)
                                    } else {
                                        NonListBasedTitleDetailsUiDelegate(activity, fragment, data)
                                    }
                                } else {
                                    // This delegate receives the bare title rather than the
                                    // TitleDetailsData, so the library card url and anonymous flag
                                    // are not passed to it.
                                    DeletedTitleDetailsUiDelegate(activity, fragment, loadedTitle)
                                }
                            // The fragment keeps the new delegate, replacing any earlier one, and
                            // this code then calls onResume on it directly.
                            fragment.delegate = delegate
                            delegate.onResume()
                        }
                    }
                    // The event is logged only when a deep link url was given.
                    if (deepLinkUrl.isNotEmpty()) {
                        analytics.onAvailableOnHooplaDeepLinkEvent(BusinessAnalyticsViewName.TITLE_DETAILS, titleId, deepLinkUrl)
                    }
                }
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.let {
                        val message = DefaultFrameworkService.getString(R.string.generic_error)
                        val fragment = it as TitleDetailsFragment
                        Toast.makeText(fragment.context, message, Toast.LENGTH_SHORT).show()
                        // After the toast, the detail screen is left by popping the host's back
                        // stack.
                        fragment.fragmentHost.popBackStack()
                    }
                }
            }
        }
    }

}

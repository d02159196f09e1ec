/*
 * Loads the children of one subject from the GraphQL service, optionally limited to one kind, and
 * hands them to the subject-children fragment. fetchSubjectChildren sends the request on an IO
 * coroutine and passes the result to the fragment on the main thread. A null subject, a failed
 * request or any response other than OK with data ends in callback.onError.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.BrowseSubjectChildrenFragment
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.manager.Query
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrowseSubjectChildrenControllerImpl : BrowseSubjectChildrenController {

    /**
     * Must be set before the result arrives; it is cast to the fragment type when data is
     * delivered.
     */
    var callback: BrowseSubjectChildrenController.Callback? = null

    fun fetchSubjectChildren(
        subject: Subject?,
        kindId: Long
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A null subject throws here, and the outer catch reports it through onError.
                val subjectId = subject!!.id
                val audience: Audience = if (Framework.instance.userPreferencesDataStore.isKidsModeEnabled) Audience.CHILDREN else Audience.ALL
                val graphQLWebService = Framework.instance.webService.graphQLWebService
                val response = try {
                    val arguments = Query.ObjectQueryParameter()
                    arguments.putEscapedString("id", subjectId)
                    // A kindId of zero or less leaves the filter out; a kindId of 5 adds kindId 5
                    // to the query.
                    if (kindId > 0L) {
                        arguments.keyValues["kindId"] = kindId
                    }
                    if (audience == Audience.CHILDREN) {
                        arguments.putString("audience", "CHILDREN")
                    }
                    val query = GraphQLWebServiceImpl.wrapQuery(
                        Query("bisac", arguments, "children {id name ancestors { name } isParent}").buildQuery()
                    )
                    // The cache key is built from the subject id and the audience only.
                    graphQLWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQLWebService.url,
                            headers = graphQLWebService.defaultHeaders,
                            jsonBody = query,
                            useAuthToken = true,
                            cacheResponseWithKey = "SUBJECT-CHILDREN-$subjectId-$audience",
                            responseParser = { JSONResponseParser.jsonToSubjectChildrenList(it.responseBody) }
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // This cast is not checked: an ErrorResponse throws a ClassCastException, which
                // the outer catch sends to onError.
                val data: List<Subject> = (response as OkWithDataResponse<List<Subject>>).data

                CoroutineScope(Dispatchers.Main).launch {
                    callback?.let {
                        val fragment: BaseFragment = it as BrowseSubjectChildrenFragment
                        // The fragment gets its own mutable copy of the list, passed through its
                        // ensureActivityAndFragmentState call.
                        fragment.ensureActivityAndFragmentState { (fragment as BrowseSubjectChildrenFragment).onSubjectChildrenLoaded(data.toMutableList()) }
                    }
                }
            } catch (e: Throwable) {
                // Errors are reported on the main thread, the same as results.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError()
                }
            }
        }
    }

}

/*
 * Loads pages of publishers for one kind and audience through a GraphQL POST and hands each page
 * to a callback on the main thread. initialize must run first, because it sets kindId and
 * audience, which every fetch reads; load then requests further pages or other sort orders. Each
 * fetch runs on the injected dispatcher and caches its response under a key built from all query
 * inputs. Non-empty pages are also reported to the business analytics service.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.app.Globals
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.PublisherSort
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.webservices.graphql.query.DefaultJDOMFactory.Companion
import com.soldavo.android.ui.fragment.BundleUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.analytics.onPublishersGridViewLoaded

/**
 * Network work runs on dispatcher, which is IO unless another is passed, while callback calls are
 * posted to the main dispatcher.
 */
class BrowseAllPublishersControllerImpl(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BrowseAllPublishersController {

    /**
     * With no callback set, loaded pages and errors are dropped.
     */
    var callback: BrowseAllPublishersController.Callback? = null
    private val webService = Framework.instance.webService
    val businessAnalyticsWebService = Framework.instance.businessAnalyticsService
    /**
     * Stays INVALID_ID until initialize reads the kind from the bundle.
     */
    private var kindId = Globals.INVALID_ID
    /**
     * Reading this before initialize assigns it throws, so load must not run first.
     */
    private lateinit var audience: Audience
    private val pageSize: Int = Framework.deviceConfiguration.infiniteScrollLimit

    override fun initialize(bundle: Bundle?) {
        CoroutineScope(dispatcher).launch {
            try {
                kindId = BundleUtil.extractKindIdFromBundle(bundle)
                // Kids mode selects CHILDREN, and otherwise the query covers ALL.
                audience = Audience.CHILDREN.takeIf {
                    Framework.instance.userPreferencesDataStore.isKidsModeEnabled()
                } ?: Audience.ALL

                fetchPublishers(page = 1, sort = PublisherSort.POPULARITY)
            } catch (_: Throwable) {
                // Any Throwable from reading the bundle or fetching the first page ends here, with
                // onError run on the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError()
                }
            }
        }
    }

    override fun load(page: Int, sort: PublisherSort) {
        CoroutineScope(dispatcher).launch {
            try {
                // Unlike initialize, a failure on a later page does not reach the callback.
                fetchPublishers(page = page, sort = sort)
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, so it is only called from the dispatcher
     * coroutines above.
     */
    private fun fetchPublishers(page: Int, sort: PublisherSort) {
        // Fields are copied once so the query and the cache key are built from the same values.
        val currentKindId: Long = kindId
        val currentAudience = audience
        val pageSize = pageSize
        val graphQLWebService = webService.graphQLWebService
        val response: Response = try {
            val variables = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            Companion.addKindId(criteria, currentKindId)
            Companion.addAudience(criteria, currentAudience)
            criteria.putString("sort", sort.name)
            Companion.addPagination(criteria, page, pageSize)
            variables.keyValues["criteria"] = criteria
            val query = GraphQLWebServiceImpl.wrapQuery(
                Query("publishers", variables, "id name imageFileName").buildQuery()
            )
            // Cache key for this page of results
            val cacheKey = "PUBLISHERS-$currentKindId-$currentAudience-$sort-$page-$pageSize"
            // For example, kind 5, sort POPULARITY, page 2 and size 20 give the key
            // PUBLISHERS-5-<audience>-POPULARITY-2-20, so cached pages are only reused for
            // identical inputs.
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = query,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = { JSONResponseParser.jsonToPublisherList(it.responseBody) }
                )
            )
        } catch (_: Throwable) {
            // Any exception while building or sending the request becomes an ErrorResponse.
            ErrorResponse()
        }

        // The cast assumes a successful response, and for any other response type the
        // ClassCastException propagates to the caller's catch block.
        @Suppress("UNCHECKED_CAST")
        val publishers = (response as OkWithDataResponse<List<Publisher>>).data

        CoroutineScope(Dispatchers.Main).launch {
            callback?.onPublishersLoaded(kindId, page, publishers)
        }

        // Analytics are sent from the worker thread after the callback has been posted, and only
        // for pages that are not empty.
        if (publishers.isNotEmpty()) {
            businessAnalyticsWebService.onPublishersGridViewLoaded(
                kindId,
                page,
                pageSize,
                sort,
                publishers
            )
        }
    }
}

/*
 * Searches the catalog for the TV search screen off the main thread. A FetchSearchResultsTask
 * keeps its own query; doInBackground searches page one of each enabled kind, and onPostExecute
 * compares that query with the controller's before using the callback. So setting a newer query,
 * or clearing the callback, makes an older task drop its results.
 */
package com.soldavo.android.controller.leanback

import android.os.AsyncTask
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.bean.leanback.LabeledSearchResults
import com.soldavo.android.bean.leanback.MoreTitlesSpec
import com.soldavo.android.bean.leanback.SeeMoreTitle
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.util.getEnabledKindsForActivePatron
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import kotlinx.coroutines.runBlocking

/**
 * Holds the current query and the screen's callback; FetchSearchResultsTask searches each enabled
 * kind and reports one row per kind with hits.
 */
class LeanbackSearchControllerImpl : LeanbackSearchController {

    @JvmField
    var callback: LeanbackSearchController.Callback? = null

    /**
     * The latest query; a finishing task whose query differs, including when this is null, reports
     * nothing.
     */
    @JvmField
    var query: String? = null

    class FetchSearchResultsTask(
        private val query: String,
        private val controller: LeanbackSearchControllerImpl
    ) : AsyncTask<Void, Void, List<LabeledSearchResults>>() {

        /**
         * Set when any kind's search fails; they outrank rows found for other kinds, so one
         * unauthorized kind discards every row.
         */
        private var authenticationError = false
        private var appVersionError = false

        override fun doInBackground(vararg params: Void?): List<LabeledSearchResults> {
            val framework = Framework.instance
            // Kids mode limits every kind's search to the children audience.
            val audience = if (framework.userPreferencesDataStore.isKidsModeEnabled()) Audience.CHILDREN else Audience.ALL
            // Blocks this worker thread until the enabled kinds are fetched; an empty list yields
            // no rows and so onNoSearchResults.
            val kinds = runBlocking { getEnabledKindsForActivePatron(framework.webService) }
            val rows = ArrayList<LabeledSearchResults>()
            for (kind in kinds) {
                val response = framework.webService.search(
                    SearchCriteria(q = query, kindId = kind.id, audience = audience,
                        licenseType = LicenseType.PPU, pagination = SearchPagination(1, PAGE_SIZE))
                )
                if (response is ErrorResponse) {
                    authenticationError = authenticationError || response.status == ResponseStatus.UNAUTHORIZED
                    appVersionError = appVersionError || response.isAppVersionError
                    continue
                }
                // Any other response, or data that is not a SearchResult, skips the kind without
                // setting an error flag.
                val result = (response as? OkWithDataResponse<*>)?.data as? SearchResult ?: continue
                val hits = result.hits.filterIsInstance<TitleListItem>()
                if (hits.isEmpty()) continue
                rows.add(LabeledSearchResults().apply {
                    label = hits[0].kindName.getLabel(Framework.applicationContext, hits.size)
                    results = ArrayList(hits)
                    // More hits than one page: the row ends with a see-more item for the grid.
                    if (result.found > hits.size) {
                        // Example: found 40 with 25 title hits adds a see-more item; so does found
                        // 25 with 20, since only TitleListItem hits count.
                        seeMoreTitle = SeeMoreTitle(MoreTitlesSpec.SearchResults(kind.id, query, audience))
                    }
                })
            }
            return rows
        }

        override fun onPostExecute(rows: List<LabeledSearchResults>) {
            // Results of a query the user has typed past are dropped.
            if (query != controller.query) return
            val callback = controller.callback ?: return
            // Order matters: an authentication error wins over an app-version error, which wins
            // over an empty result.
            when {
                authenticationError -> callback.onAuthenticationError()
                appVersionError -> callback.onAppVersionError()
                rows.isEmpty() -> callback.onNoSearchResults(query)
                else -> for (row in rows) {
                    val titles = row.results.filterIsInstance<TitleListItem>()
                    val seeMore = row.seeMoreTitle
                    if (seeMore == null) callback.onSearchResults(row.label, titles)
                    else callback.onSearchResults(row.label, titles, seeMore)
                }
            }
        }
    }

    companion object {
        /**
         * Each kind's search asks for page one with this many hits, so a row holds at most 25
         * titles.
         */
        private const val PAGE_SIZE = 25
    }
}

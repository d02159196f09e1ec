/*
 * Loads the title lists for the home screen carousels (marquee promos, trending, recently
 * borrowed, recommended, recent favorites and per-collection titles) and keeps the latest result
 * of each in a public field. Each fetchAndCache method switches to the injected dispatcher and
 * builds a request, either as a GraphQL query sent through the GraphQL service's HTTP client or
 * through a WebServiceImpl helper. It wraps the result in CarouselTitlesData and stores it in its
 * field after withContext returns. Errors and non-OK responses inside a fetch are caught and
 * become an empty title list with an empty algorithm string. The methods share no state besides
 * their own fields, so they can be called in any order.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.RecommendedTitlesData
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.graphql.TrendingTitlesData
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.WebServiceAudience
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebServiceImpl

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class HomeCarouselRepository(
    val dispatcher: CoroutineDispatcher,
    val audience: Audience
) {
    /**
     * Read once from the Framework singleton when the repository is built, so every fetch uses the
     * same WebServiceImpl instance.
     */
    val webService: WebServiceImpl = Framework.instance.webService
    /**
     * CHILDREN maps to WebServiceAudience.CHILDREN and every other audience maps to ANY. Only the
     * recommended fetch uses this value; the other fetches pass the GraphQL audience directly.
     */
    val webServiceAudience =
        if (audience == Audience.CHILDREN) WebServiceAudience.CHILDREN else WebServiceAudience.ANY
    /**
     * Used only by the recommended fetch. The collection query passes AvailabilityType.ALL_TITLES
     * itself.
     */
    val defaultAvailability = AvailabilityType.ALL_TITLES

    /**
     * These cached results stay null until their fetch completes, and each later call replaces
     * them, including with an empty result after a failure.
     */
    var marqueePromos: CarouselTitlesData? = null
    var tendingTitles: CarouselTitlesData? = null
    var recentlyBorrowedTitles: CarouselTitlesData? = null
    var recommendedTitles: CarouselTitlesData? = null
    var recentFavoriteTitles: CarouselTitlesData? = null
    /**
     * Keyed by collection id. A LinkedHashMap keeps the order in which collections were first
     * fetched, and fetching the same id again replaces its value without moving it.
     */
    val collectionTitles: LinkedHashMap<Long, CarouselTitlesData> = LinkedHashMap()

    suspend fun fetchAndCachePromos(): CarouselTitlesData {
        return withContext(dispatcher) {
            var titles: List<TitleListItem> = emptyList()

            try {
                val graphQlService = webService.graphQLWebService
                // This inner catch turns failures in query building or in the HTTP call into an
                // ErrorResponse, so the safe cast below yields null and titles stays empty.
                val response: Response = try {
                    val query = GraphQLWebServiceImpl.wrapQuery(
                        "marquee: " + QueryBuilder.queryForPromo(home = true, marquee = true, audience = audience)
                    )
                    // The cache key includes the audience, so CHILDREN and other audiences get
                    // distinct keys for the same promo query.
                    graphQlService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQlService.url,
                            headers = graphQlService.defaultHeaders,
                            jsonBody = query,
                            useAuthToken = true,
                            cacheResponseWithKey = "MARQUEE-PROMOS-FOR-HOME-$audience",
                            responseParser = { JSONResponseParser.jsonToMarqueePromos(it.responseBody) }
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // The safe cast gives null for any response that is not OkWithDataResponse. The
                // List element type is unchecked and is not verified here.
                val data = (response as? OkWithDataResponse<*>)?.data as List<TitleListItem>?
                if (data != null) {
                    titles = data
                }
            } catch (e: Throwable) {
            }

            CarouselTitlesData(titles, "")
        }.also {
            // The field is assigned inside also, after withContext has returned, so it happens on
            // the caller's context rather than on the dispatcher.
            marqueePromos = it
        }
    }

    suspend fun fetchAndCacheTrendingTitles(): CarouselTitlesData {
        return withContext(dispatcher) {
            try {
                // Requests page 1 with PAGE_SIZE (25) items. The hard cast throws
                // ClassCastException on an error response, and the catch turns that into empty
                // trending data.
                val data = try {
                    (webService.getTrendingTitles(audience, null, 1, PAGE_SIZE) as OkWithDataResponse<*>)
                        .data as TrendingTitlesData
                } catch (e: Throwable) {
                    TrendingTitlesData(emptyList<TitleListItem>(), "")
                }
                CarouselTitlesData(data.titles, data.algorithm)
            } catch (e: Throwable) {
                CarouselTitlesData(emptyList<TitleListItem>(), "")
            }
        }.also {
            tendingTitles = it
        }
    }

    /**
     * Builds up to PAGE_SIZE titles: current borrows first, then borrowing history. History titles
     * already among the current borrows are skipped.
     */
    suspend fun fetchAndCacheRecentlyBorrowedTitles(): CarouselTitlesData {
        return withContext(dispatcher) {
            try {
                val titles = ArrayList<TitleListItem>()
                val graphQlService = webService.graphQLWebService

                // The currently-borrowed criteria get the audience filter only for CHILDREN, while
                // the history criteria below always get it.
                val response: Response = try {
                    val arguments = Query.ObjectQueryParameter()
                    val criteria = Query.ObjectQueryParameter()
                    QueryBuilder.addPagination(criteria, 1, PAGE_SIZE)
                    if (audience == Audience.CHILDREN) {
                        QueryBuilder.addAudience(criteria, audience)
                    }
                    arguments.keyValues["criteria"] = criteria
                    val query = GraphQLWebServiceImpl.wrapQuery(
                        listOf(
                            Query.QueryBlock(
                                "currentlyBorrowed",
                                arguments,
                                "id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } percentComplete bingePassType"
                            )
                        ).joinToString(" ")
                    )
                    graphQlService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQlService.url,
                            headers = graphQlService.defaultHeaders,
                            jsonBody = query,
                            useAuthToken = true,
                            responseParser = { JSONResponseParser.jsonToHomeBorrowedTitleListItems(it.responseBody) }
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // A null or non-OK response adds nothing, leaving titles empty so that the history
                // step tries to fill the whole page.
                titles.addAll((response as? OkWithDataResponse<*>)?.data as List<TitleListItem>? ?: emptyList())

                // Fill the remainder of the page from the borrowing history
                if (titles.size < PAGE_SIZE) {
                    // For example, with 10 current borrows this is 25 - 10 = 15, so history is
                    // requested as page 1 of 15 items. With 25 or more current borrows this block
                    // is skipped.
                    val remaining = PAGE_SIZE - titles.size
                    val historyService = webService.graphQLWebService
                    val historyResponse: Response = try {
                        val arguments = Query.ObjectQueryParameter()
                        val criteria = Query.ObjectQueryParameter()
                        QueryBuilder.addAudience(criteria, audience)
                        QueryBuilder.addPagination(criteria, 1, remaining)
                        arguments.keyValues["criteria"] = criteria
                        val query = GraphQLWebServiceImpl.wrapQuery(
                            listOf(
                                Query.QueryBlock(
                                    "history",
                                    arguments,
                                    "title { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } }"
                                )
                            ).joinToString(" ")
                        )
                        historyService.httpClient.execute(
                            Request(
                                method = Method.POST,
                                url = historyService.url,
                                headers = historyService.defaultHeaders,
                                jsonBody = query,
                                useAuthToken = true,
                                responseParser = { JSONResponseParser.jsonToHomeHistoryTitleListItems(it.responseBody) }
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }
                    ((historyResponse as? OkWithDataResponse<*>)?.data as List<TitleListItem>?)?.let {
                        // The filter is evaluated fully before addAll, so history items are
                        // checked only against the current borrows, not against each other. For
                        // example, current ids [1, 2] and history ids [2, 3] give [1, 2, 3].
                        // Overlap with the current borrows can leave the result below PAGE_SIZE.
                        titles.addAll(it.filter { item -> titles.none { title -> title.id == item.id } })
                    }
                }

                CarouselTitlesData(titles, "")
            } catch (e: Throwable) {
                // Any other failure, including one thrown after the current borrows were added,
                // discards the partial list.
                CarouselTitlesData(emptyList<TitleListItem>(), "")
            }
        }.also {
            recentlyBorrowedTitles = it
        }
    }

    suspend fun fetchAndCacheRecommendedTitles(): CarouselTitlesData {
        return withContext(dispatcher) {
            try {
                // This fetch passes the mapped webServiceAudience and defaultAvailability rather
                // than the raw audience.
                val response = webService.getHomeRecommendedTitles(defaultAvailability, webServiceAudience)
                // A non-OK response fails this hard cast, and the catch turns it into an empty
                // list.
                val data = (response as OkWithDataResponse<*>).data as RecommendedTitlesData
                CarouselTitlesData(data.titles, data.algorithm)
            } catch (e: Throwable) {
                CarouselTitlesData(emptyList<TitleListItem>(), "")
            }
        }.also {
            recommendedTitles = it
        }
    }

    suspend fun fetchAndCacheRecentFavoriteTitles(): CarouselTitlesData {
        return withContext(dispatcher) {
            try {
                val response = webService.getRecentFavoriteTitlesAndSeries(audience)
                // The hard cast throws for a non-OK response, which leads to the empty result. The
                // element type of the list is unchecked.
                val titles = (response as OkWithDataResponse<*>).data as List<TitleListItem>
                CarouselTitlesData(titles, "")
            } catch (e: Throwable) {
                CarouselTitlesData(emptyList<TitleListItem>(), "")
            }
        }.also {
            recentFavoriteTitles = it
        }
    }

    suspend fun fetchAndCacheCollectionTitles(collection: SearchCollection): CarouselTitlesData {
        return withContext(dispatcher) {
            val titles: List<TitleListItem> = try {
                val id = collection.id
                val graphQlService = webService.graphQLWebService
                val response: Response = try {
                    // The collection id is the only collection-specific argument. Every other
                    // filter is passed as an empty string, a zero, false or an ALL/NONE value.
                    val query = GraphQLWebServiceImpl.wrapQuery(
                        QueryBuilder.queryForSearch(
                            "", 0L, "", "", id, 0L, "", 0L, 0L, "", 0L, "", 0L, "", 0L, "",
                            false, false, false, false,
                            audience,
                            AvailabilityType.ALL_TITLES,
                            LicenseType.NONE,
                            0,
                            DateRange.ALL,
                            DateRange.ALL,
                            0L,
                            ComicType.ALL,
                            SearchPagination(0, 3, 0),
                            Sort.NONE,
                            " found aggregations { name buckets { key value } } hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                        )
                    )
                    graphQlService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQlService.url,
                            headers = graphQlService.defaultHeaders,
                            jsonBody = query,
                            useAuthToken = true,
                            cacheResponseWithKey = "HOME-COLLECTION-$id-$audience",
                            responseParser = { JSONResponseParser.jsonToBrowseCollection(it.responseBody) }
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                (response as OkWithDataResponse<*>).data as List<TitleListItem>
            } catch (e: Throwable) {
                emptyList()
            }

            CarouselTitlesData(titles, "")
        }.also {
            // The result is stored under the collection's id, replacing any earlier result for
            // that id.
            collectionTitles[collection.id] = it
        }
    }

    companion object {
        /**
         * This page size is shared by the trending request and by both recently-borrowed requests.
         */
        private const val PAGE_SIZE = 25
    }
}

/*
 * Fetches titles for a search collection, popular genres, popular series and marquee promos on an
 * injected dispatcher. Each result is wrapped in CarouselTitlesData with an empty string as the
 * second argument and stored by an also block after withContext returns. Every fetch casts the
 * injected WebService to WebServiceImpl inside its try, so a failed cast, a failed call or an
 * unexpected response type all end as an empty list instead of an exception. The stored fields can
 * be read from outside but are written only by these fetches.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.WebServiceResponseMapper
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.webservices.manager.graphql.GraphQLModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * webService has to be a WebServiceImpl for any fetch to return data; any other implementation
 * makes each fetch return an empty list.
 */
class CuratedSearchRepository(
    private val audience: Audience,
    private val webService: WebService,
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * One entry per collection id, replaced on each fetch of that collection, including by an
     * empty result after a failure.
     */
    private val collectionTitles: MutableMap<Long, CarouselTitlesData> =
        mutableMapOf()

    suspend fun fetchAndCacheCollectionTitles(collection: SearchCollection): CarouselTitlesData {
        return withContext(dispatcher) {
            val data: List<TitleListItem> = try {
                val id = collection.id
                // The cast sits inside the outer try, so a webService of another type gives an
                // empty list here.
                val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                val response: Response = try {
                    val httpClient = graphQLWebService.httpClient
                    val url = graphQLWebService.url
                    val displayDate = DateRange.ALL
                    val comicType = ComicType.ALL
                    val availability = AvailabilityType.ALL_TITLES
                    val licenseType = LicenseType.NONE
                    val pagination = SearchPagination(0, 3, 0)
                    val sort = Sort.NONE
                    // The search is narrowed only by the collection id and the audience; the other
                    // filters are empty, zero, false, ALL or NONE, and DateRange.ALL is passed for
                    // both date arguments.
                    val query = GraphQLWebServiceImpl.wrapQuery(
                        QueryBuilder.queryForSearch(
                            "", 0L, "", "", id, 0L, "", 0L, 0L, "", 0L, "",
                            0L, "", 0L, "", false, false, false, false, audience, availability, licenseType, 0,
                            displayDate, displayDate, 0L, comicType, pagination, sort,
                            " found aggregations { name buckets { key value } } hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                        )
                    )
                    // With id 42 the key starts with HOME-COLLECTION-42- and ends with the
                    // audience's string form, so each collection and audience pair has its own
                    // cached response.
                    val cacheKey = "HOME-COLLECTION-$id-$audience"
                    // Request arguments that are not named here keep their default values.
                    httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = url,
                            headers = graphQLWebService.defaultHeaders,
                            jsonBody = query,
                            useAuthToken = true,
                            cacheResponseWithKey = cacheKey,
                            responseParser = WebServiceResponseMapper(5)
                        )
                    )
                } catch (exception: Throwable) {
                    // The cast below rejects this value, so the outer catch produces the empty
                    // list.
                    ErrorResponse()
                }
                // The cast is unchecked for the element type; only the OkWithDataResponse check
                // happens at runtime.
                @Suppress("UNCHECKED_CAST")
                (response as OkWithDataResponse<List<TitleListItem>>).data
            } catch (exception: Throwable) {
                emptyList()
            }
            CarouselTitlesData(data, "")
        }.also { collectionTitles[collection.id] = it }
    }

    /**
     * It is declared after the collection fetch but is still initialized during construction in
     * declaration order, so it is set before any fetch can run.
     */
    private val audienceV2: GraphQLModel.Audience = when (audience) {
        Audience.CHILDREN -> GraphQLModel.Audience.CHILDREN
        else -> GraphQLModel.Audience.ANY
    }

    /**
     * The private setter leaves fetchAndCacheGenres as the only writer.
     */
    var genres: CarouselTitlesData? = null
        private set

    var popularSeries : CarouselTitlesData? = null
        private set

    var marqueePromos: CarouselTitlesData? = null
        private set

    suspend fun fetchAndCachePopularSeries(): CarouselTitlesData {
        return withContext(dispatcher) {
            try {
                // The only fetch that passes audienceV2 instead of audience.
                val response = (webService as WebServiceImpl).getPopularMangaSeries(audienceV2)
                @Suppress("UNCHECKED_CAST")
                val data = (response as OkWithDataResponse<List<SeriesListItem>>).data
                CarouselTitlesData(data, "")
            } catch (exception: Throwable) {
                CarouselTitlesData(emptyList<SeriesListItem>(), "")
            }
        }.also { popularSeries = it }
    }

    suspend fun fetchAndCacheGenres(): CarouselTitlesData {
        return withContext(dispatcher) {
            try {
                // A non-OK response fails the cast and drops into the catch, which gives an empty
                // genre list.
                val response = (webService as WebServiceImpl).getPopularMangaGenres(audience)
                @Suppress("UNCHECKED_CAST")
                val data = (response as OkWithDataResponse<List<GenreSummary>>).data
                CarouselTitlesData(data, "")
            } catch (exception: Throwable) {
                CarouselTitlesData(emptyList<GenreSummary>(), "")
            }
        }.also { genres = it }
    }

    suspend fun fetchAndCachePromos(): CarouselTitlesData {
        return withContext(dispatcher) {
            // Starts empty and is replaced only when the response has a non-null data list.
            var list: List<*> = emptyList<Any>()
            try {
                // The safe cast yields null for a non-OK response, which leaves the list empty
                // without throwing; the List cast on the next line throws if data is not a list,
                // and that is caught below.
                val response = (webService as WebServiceImpl).getMangaMarqueePromos(audience) as? OkWithDataResponse<*>
                val data = response?.data as List<*>?
                if (data != null) {
                    list = data
                }
            } catch (exception: Throwable) {
                // Failures leave the promo list empty.
            }
            // Built outside the try, so a result is produced whether or not the call succeeded.
            CarouselTitlesData(list, "")
        }.also { marqueePromos = it }
    }
}

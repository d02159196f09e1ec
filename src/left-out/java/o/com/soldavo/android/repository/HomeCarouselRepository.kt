/*
 * Fetches the data for each home-screen carousel and keeps the latest result of each one in a
 * field. The carousels are trending, recommended, marquee promos, a search collection, recently
 * borrowed and recent favorites. Every fetchAndCache method runs its network work on the injected
 * dispatcher through withContext. Any thrown error or unexpected response becomes an empty
 * CarouselTitlesData, which is stored and then returned. Trending, recommended and favorites go
 * through WebServiceImpl helper methods. Promos, collections and borrowed titles build GraphQL
 * text with QueryBuilder and Koin.wrapQuery, then execute a POST Request on graphQLWebService's
 * instanceRegistry client directly. The methods share no state beyond their own result fields, so
 * they can be called in any order.
 */
package o.com.soldavo.android.repository

import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.bean.v4.TitleListItem
import com.squareup.picasso.LruCache
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import o.com.soldavo.android.bean.graphql.Audience
import o.com.soldavo.android.bean.graphql.AvailabilityType
import o.com.soldavo.android.bean.graphql.ComicType
import o.com.soldavo.android.bean.graphql.DateRange
import o.com.soldavo.android.bean.graphql.RecommendedTitlesData
import o.com.soldavo.android.bean.graphql.SearchPagination
import o.com.soldavo.android.bean.graphql.Sort
import o.com.soldavo.android.bean.graphql.TrendingTitlesData
import o.com.soldavo.android.webservices.ErrorResponse
import o.com.soldavo.android.webservices.Method
import o.com.soldavo.android.webservices.OkWithDataResponse
import o.com.soldavo.android.webservices.Request
import o.com.soldavo.android.webservices.Response
import o.com.soldavo.android.webservices.WebServiceAudience
import o.com.soldavo.android.webservices.manager.`BingeWebServiceImpl$$ExternalSyntheticLambda0`
import o.com.soldavo.android.webservices.manager.`GraphQLWebServiceImpl$$ExternalSyntheticLambda3`
import o.com.soldavo.android.webservices.manager.Query
import o.com.soldavo.android.webservices.manager.QueryBuilder
import o.com.soldavo.android.webservices.manager.WebService
import o.com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.`SerializersCacheKt$$ExternalSyntheticLambda0`
import com.soldavo.android.di.koin.Koin
import kotlin.collections.listOf

/**
 * webService is cast to WebServiceImpl in every fetch, and each cast sits inside a try. Any other
 * WebService implementation therefore yields empty carousels rather than an exception.
 */
class HomeCarouselRepository(
    val audience: Audience,
    val webService: WebService,
    val dispatcher: CoroutineDispatcher
) {

    /**
     * Only Audience.CHILDREN maps to WebServiceAudience.CHILDREN, and every other audience becomes
     * ANY. Only the recommended fetch reads this value.
     */
    val webServiceAudience = if (audience == Audience.CHILDREN) {
        WebServiceAudience.CHILDREN
    } else {
        WebServiceAudience.ANY
    }

    /**
     * Only the recommended fetch reads this value. The collection fetch passes
     * AvailabilityType.ALL_TITLES literally instead.
     */
    val defaultAvailability = AvailabilityType.ALL_TITLES

    /**
     * Each result field is null until its fetch has run once. After that it is never null again,
     * because failures store an empty CarouselTitlesData rather than leaving the field unset.
     */
    var marqueePromos: CarouselTitlesData? = null
    var tendingTitles: CarouselTitlesData? = null
    var recommendedTitles: CarouselTitlesData? = null
    var recentlyBorrowedTitles: CarouselTitlesData? = null
    var recentFavoriteTitles: CarouselTitlesData? = null

    /**
     * Keyed by SearchCollection.id with insertion order kept. Re-fetching an id replaces its value
     * but keeps its original position, so fetching ids 4, 9 and then 4 again still iterates as 4,
     * 9.
     */
    val collectionTitles = linkedMapOf<Long, CarouselTitlesData>()

    /**
     * Requests page 1 with 25 items and passes null for the second argument. The inner try turns a
     * failed request or failed cast into an empty TrendingTitlesData. The outer try then only
     * guards building the carousel data, whose algorithm string is carried over from the response.
     */
    suspend fun fetchAndCacheTrendingTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                val trendingTitlesData = try {
                    val response = (webService as WebServiceImpl)
                        .getTrendingTitles(audience, null, 1, 25)
                    (response as OkWithDataResponse<TrendingTitlesData>).data
                } catch (e: Throwable) {
                    TrendingTitlesData(emptyList(), "")
                }
                CarouselTitlesData(
                    trendingTitlesData.titles,
                    trendingTitlesData.algorithm
                )
            } catch (e: Throwable) {
                CarouselTitlesData(emptyList(), "")
            }
        }
        // Assigned after withContext returns, so the field is written on the caller's context, not
        // the dispatcher.
        tendingTitles = carouselTitlesData
        return carouselTitlesData
    }

    suspend fun fetchAndCacheRecommendedTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                val response = (webService as WebServiceImpl)
                    .getHomeRecommendedTitles(defaultAvailability, webServiceAudience)
                // A response that is not an OkWithDataResponse makes this cast throw, and the
                // catch turns that into an empty carousel with an empty algorithm.
                val recommendedTitlesData = (response as OkWithDataResponse<RecommendedTitlesData>).data
                CarouselTitlesData(
                    recommendedTitlesData.titles,
                    recommendedTitlesData.algorithm
                )
            } catch (e: Throwable) {
                CarouselTitlesData(emptyList(), "")
            }
        }
        recommendedTitles = carouselTitlesData
        return carouselTitlesData
    }

    /**
     * Runs a search filtered only by this collection's id and the repository audience, with every
     * other search filter left blank, zero or false. The selection string asks for aggregations,
     * hits and algorithm, but the stored result always gets an empty algorithm.
     */
    suspend fun fetchAndCacheCollectionTitles(collection: SearchCollection): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            val titles: List<TitleListItem> = try {
                val id = collection.id
                val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                val response: Response = try {
                    val instanceRegistry = graphQLWebService.instanceRegistry as HttpUrlConnectionClient
                    val displayDate = DateRange.ALL
                    // The request is tagged with a string built from the collection id and
                    // audience, so the same collection fetched for two audiences carries different
                    // tags.
                    val query = Koin.wrapQuery(
                        QueryBuilder.queryForSearch(
                            "", 0L, "", "", id, 0L, "", 0L, 0L, "", 0L, "", 0L, "", 0L, "",
                            false, false, false, false, audience,
                            AvailabilityType.ALL_TITLES, LicenseType.NONE, 0, displayDate, displayDate, 0L,
                            ComicType.ALL, SearchPagination(0, 3, 0), Sort.NONE,
                            " found aggregations { name buckets { key value } } hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                        )
                    )
                    instanceRegistry.execute(
                        Request(
                            Method.POST,
                            graphQLWebService.scopeRegistry as String,
                            graphQLWebService.logger as Map<String, String>,
                            null,
                            query,
                            true,
                            "HOME-COLLECTION-$id-$audience",
                            false,
                            0,
                            null,
                            `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 5),
                            null,
                            5656
                        )
                    )
                } catch (e: Throwable) {
                    // A failed request becomes an ErrorResponse here. If that is not an
                    // OkWithDataResponse, the hard cast two lines down throws and the outer catch
                    // yields an empty list.
                    ErrorResponse()
                }
                (response as OkWithDataResponse<List<TitleListItem>>).data
            } catch (e: Throwable) {
                emptyList()
            }
            CarouselTitlesData(titles, "")
        }
        // Each call overwrites any earlier entry for the same collection id, including overwriting
        // real titles with an empty result after a failure.
        collectionTitles[collection.id] = carouselTitlesData
        return carouselTitlesData
    }

    /**
     * Merges two GraphQL queries, currentlyBorrowed first and then history. Current borrows always
     * lead the list, in the order the first response gives them.
     */
    suspend fun fetchAndCacheRecentlyBorrowedTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                val titles = mutableListOf<TitleListItem>()
                val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                val response: Response = try {
                    val instanceRegistry = graphQLWebService.instanceRegistry as HttpUrlConnectionClient
                    // The query block's arguments come from this LruCache's backing map, which
                    // receives a single "criteria" entry below.
                    val arguments = LruCache(25)
                    val criteria = Query.ObjectQueryParameter()
                    QueryBuilder.addPagination(criteria, 1, 25)
                    // The first query adds an audience criterion only for CHILDREN, while the
                    // history query always adds one.
                    if (audience == Audience.CHILDREN) {
                        QueryBuilder.addAudience(criteria, audience)
                    }
                    (arguments.cache as LinkedHashMap<String, Any>).put("criteria", criteria)
                    // The single QueryBlock is joined with spaces through the transform and then
                    // wrapped into the final query text.
                    val query = Koin.wrapQuery(
                        listOf(
                            Query.QueryBlock(
                                "currentlyBorrowed",
                                arguments,
                                "id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } percentComplete bingePassType"
                            )
                        ).joinToString(" ", transform = `SerializersCacheKt$$ExternalSyntheticLambda0`(26))
                    )
                    instanceRegistry.execute(
                        Request(
                            Method.POST,
                            graphQLWebService.scopeRegistry as String,
                            graphQLWebService.logger as Map<String, String>,
                            null,
                            query,
                            true,
                            null,
                            false,
                            0,
                            null,
                            `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 9),
                            null,
                            5784
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // The safe cast means a non-OK response gives an empty first list, so the method
                // still goes on to the history query instead of throwing.
                val first = (response as? OkWithDataResponse<List<TitleListItem>>)?.data ?: emptyList()
                titles.addAll(first)
                // Tops the list up to 25 from borrowing history. For example, 7 current borrows
                // leave remaining = 18 for the history page. History titles already borrowed are
                // skipped, and a first page of 25 or more skips the history call.
                if (titles.size < 25) {
                    // Fill the remaining slots from the borrowing history
                    val remaining =
                        25 - titles.size
                    val historyWebService = (webService as WebServiceImpl).graphQLWebService
                    val response2: Response = try {
                        val instanceRegistry = historyWebService.instanceRegistry as HttpUrlConnectionClient
                        val arguments = LruCache(25)
                        val criteria = Query.ObjectQueryParameter()
                        // Audience is added unconditionally here, unlike in the currentlyBorrowed
                        // criteria.
                        QueryBuilder.addAudience(criteria, audience)
                        QueryBuilder.addPagination(criteria, 1, remaining)
                        (arguments.cache as LinkedHashMap<String, Any>).put("criteria", criteria)
                        val query = Koin.wrapQuery(
                            listOf(
                                Query.QueryBlock(
                                    "history",
                                    arguments,
                                    "title { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } }"
                                )
                            ).joinToString(" ", transform = `SerializersCacheKt$$ExternalSyntheticLambda0`(26))
                        )
                        instanceRegistry.execute(
                            Request(
                                Method.POST,
                                historyWebService.scopeRegistry as String,
                                historyWebService.logger as Map<String, String>,
                                null,
                                query,
                                true,
                                null,
                                false,
                                0,
                                null,
                                `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(historyWebService, 3),
                                null,
                                5784
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }
                    val second = (response2 as? OkWithDataResponse<List<TitleListItem>>)?.data ?: emptyList()
                    // The filter runs to completion before addAll, so each history item is checked
                    // only against the items already in titles. Checking each item costs a scan of
                    // that list.
                    titles.addAll(second.filter { item -> titles.none { it.id == item.id } })
                }
                // Both borrowed and history lists carry no algorithm, so the stored data always
                // has an empty algorithm string.
                CarouselTitlesData(titles, "")
            } catch (e: Throwable) {
                // Errors not already turned into ErrorResponse, such as the cast to WebServiceImpl
                // failing, end up here as an empty carousel.
                CarouselTitlesData(emptyList(), "")
            }
        }
        recentlyBorrowedTitles = carouselTitlesData
        return carouselTitlesData
    }

    /**
     * Fetches recent favorite titles and series for the GraphQL audience and stores them as one
     * list.
     */
    suspend fun fetchAndCacheRecentFavoriteTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                val response = (webService as WebServiceImpl)
                    .getRecentFavoriteTitlesAndSeries(audience)
                // Only the cast to OkWithDataResponse is checked at runtime. The
                // List<TitleListItem> element type is an unchecked generic cast, so its elements
                // are not inspected here.
                CarouselTitlesData(
                    (response as OkWithDataResponse<List<Any>>).data as List<TitleListItem>,
                    ""
                )
            } catch (e: Throwable) {
                CarouselTitlesData(emptyList(), "")
            }
        }
        recentFavoriteTitles = carouselTitlesData
        return carouselTitlesData
    }

    /**
     * Asks for home marquee promos. The promo query is prefixed with "marquee: ", which in GraphQL
     * names the field alias under which the result returns.
     */
    suspend fun fetchAndCachePromos(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            val titles: List<TitleListItem> = try {
                val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                val response: Response = try {
                    val instanceRegistry = graphQLWebService.instanceRegistry as HttpUrlConnectionClient
                    val query = Koin.wrapQuery(
                        "marquee: " + QueryBuilder.`queryForPromo$default`(0L, true, true, audience, false, 17)
                    )
                    // The request is tagged with a string that includes the audience, so
                    // children's and other promos carry different tags.
                    instanceRegistry.execute(
                        Request(
                            Method.POST,
                            graphQLWebService.scopeRegistry as String,
                            graphQLWebService.logger as Map<String, String>,
                            null,
                            query,
                            true,
                            "MARQUEE-PROMOS-FOR-HOME-$audience",
                            false,
                            0,
                            null,
                            `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 1),
                            null,
                            5656
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                (response as? OkWithDataResponse<List<TitleListItem>>)?.data ?: emptyList()
            } catch (e: Throwable) {
                emptyList()
            }
            CarouselTitlesData(titles, "")
        }
        // Stored even when empty, so a later read cannot tell a failed fetch from a genuinely
        // empty promo list.
        marqueePromos = carouselTitlesData
        return carouselTitlesData
    }
}

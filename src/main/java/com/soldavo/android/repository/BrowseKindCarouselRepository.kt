/*
 * Loads the title carousels for an optional Kind and an audience through an injected WebService,
 * with one suspend fetchAndCache method per carousel. Each fetch casts the service to
 * WebServiceImpl and runs the request on the dispatcher. A thrown error or failed cast becomes
 * empty data, and the result is rebuilt with this repository's kind. It is then stored through
 * also once withContext has returned. getPopularTitles and getPopularFlexTitles return a stored
 * value when there is one and fetch otherwise, and flex titles go to one of two slots chosen by
 * AvailabilityType.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.PublisherSort
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.bean.graphql.AIMLTitlesData
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.RecommendedTitlesData
import com.soldavo.android.bean.graphql.TrendingTitlesData
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.WebServiceAudience
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * kind may be null. Every method that needs it uses kind!! inside its try, so a null kind yields
 * empty carousels, except publishers, which takes its own kindId.
 */
class BrowseKindCarouselRepository(
    private val dispatcher: CoroutineDispatcher,
    private val kind: Kind?,
    private val audience: Audience,
    private val webService: WebService,
) {
    /**
     * These slots are written by the fetch methods. Within this class only popularTitles and the
     * two flex slots are read back, and popularInstantTitles and aIMLTitles can also be read and
     * written from outside.
     */
    private var recentTitles: CarouselTitlesData? = null
    private var popularTitles: CarouselTitlesData? = null
    var popularInstantTitles: CarouselTitlesData? = null
    private var popularFlexTitlesAvailableNow: CarouselTitlesData? = null
    private var popularFlexTitlesAllTitles: CarouselTitlesData? = null
    private var recommendedTitles: CarouselTitlesData? = null
    private var tendingTitles: CarouselTitlesData? = null
    var aIMLTitles: CarouselTitlesData? = null
    private var marqueePromos: CarouselTitlesData? = null
    private var genres: CarouselTitlesData? = null
    private var publishers: CarouselTitlesData? = null
    private var featuredTitles: CarouselTitlesData? = null
    /**
     * Collection carousels keyed by SearchCollection.id. A repeated fetch for the same id
     * overwrites the entry.
     */
    private val collectionTitles: MutableMap<Long, CarouselTitlesData> = mutableMapOf()

    /**
     * A stored empty fallback counts as present, so after one failed fetch this returns the empty
     * carousel without retrying.
     */
    suspend fun getPopularTitles() = popularTitles ?: fetchAndCachePopularTitles()
    /**
     * AVAILABLE_NOW has its own cache slot. The four other filters share one slot, so whichever of
     * them is fetched first is then returned for all four.
     */
    suspend fun getPopularFlexTitles(filter: AvailabilityType) = when (filter) {
        AvailabilityType.AVAILABLE_NOW -> popularFlexTitlesAvailableNow ?: fetchAndCachePopularFlexTitles(filter)
        AvailabilityType.ALL_TITLES,
        AvailabilityType.COMING_SOON,
        AvailabilityType.TITLE_REQUEST,
        AvailabilityType.ALL_HOOPLA_TITLES -> popularFlexTitlesAllTitles ?: fetchAndCachePopularFlexTitles(filter)
        else -> throw NoWhenBranchMatchedException()
    }

    /**
     * Uses the kindId argument with Audience.ALL and popularity sort fixed, ignoring the
     * repository's audience. If webService is not a WebServiceImpl, the cast throws inside try and
     * the list comes back empty.
     */
    suspend fun fetchAndCachePublishers(kindId: Long) = withContext(dispatcher) {
        val titles = try {
            ((webService as WebServiceImpl).getPublishers(
                kindId,
                Audience.ALL,
                PublisherSort.POPULARITY
            ) as OkWithDataResponse<List<Publisher>>).data
        } catch (_: Throwable) {
            emptyList()
        }

        // The carousel is labeled with the repository's kind even when kindId names another kind.
        CarouselTitlesData(titles = titles, algorithm = "", kind = kind)
    }.also { publishers = it }

    /**
     * kind!! throws on a null kind inside the try, which gives an empty list. The title list has
     * no algorithm, so the algorithm is empty.
     */
    suspend fun fetchAndCacheRecentTitles() = withContext(dispatcher) {
        val titles = try {
            ((webService as WebServiceImpl).getRecentTitles(
                kind!!.id,
                audience
            ) as OkWithDataResponse<List<TitleListItem>>).data
        } catch (_: Throwable) {
            emptyList()
        }

        CarouselTitlesData(titles = titles, algorithm = "", kind = kind)
    }.also { recentTitles = it }

    /**
     * Popular titles restricted to LicenseType.PPU across AvailabilityType.ALL_TITLES.
     */
    suspend fun fetchAndCachePopularInstantTitles() = withContext(dispatcher) {
        val data = try {
            ((webService as WebServiceImpl).getPopularTitles(
                kind!!,
                LicenseType.PPU,
                AvailabilityType.ALL_TITLES,
                audience
            ) as OkWithDataResponse<CarouselTitlesData>).data
        } catch (_: Throwable) {
            CarouselTitlesData(algorithm = "", titles = emptyList<TitleListItem>(), kind = kind)
        }

        // The response is rebuilt so that the stored carousel carries this repository's kind, not
        // the one in the response.
        CarouselTitlesData(
            titles = data.titles,
            algorithm = data.algorithm,
            kind = kind
        )
    }.also { popularInstantTitles = it }

    /**
     * Popular titles with LicenseType.NONE across AvailabilityType.ALL_TITLES. This is what
     * getPopularTitles falls back to.
     */
    suspend fun fetchAndCachePopularTitles() = withContext(dispatcher) {
        val data = try {
            ((webService as WebServiceImpl).getPopularTitles(
                kind!!,
                LicenseType.NONE,
                AvailabilityType.ALL_TITLES,
                audience
            ) as OkWithDataResponse<CarouselTitlesData>).data
        } catch (_: Throwable) {
            CarouselTitlesData(algorithm = "", titles = emptyList<TitleListItem>(), kind = kind)
        }

        CarouselTitlesData(
            titles = data.titles,
            algorithm = data.algorithm,
            kind = kind
        )
    }.also { popularTitles = it }

    /**
     * The filter is both sent with the request and used to pick the cache slot. Unlike the other
     * fetches, the rebuild with this kind sits inside try.
     */
    suspend fun fetchAndCachePopularFlexTitles(filter: AvailabilityType): CarouselTitlesData {
        val data = withContext(dispatcher) {
            try {
                val data =
                    ((webService as WebServiceImpl).getPopularTitles(
                        kind!!,
                        LicenseType.EST,
                        filter,
                        audience
                    ) as OkWithDataResponse<CarouselTitlesData>).data
                CarouselTitlesData(
                    titles = data.titles,
                    algorithm = data.algorithm,
                    kind = kind
                )
            } catch (_: Throwable) {
                CarouselTitlesData(titles = emptyList<TitleListItem>(), algorithm = "", kind = kind)
            }
        }

        // This runs after the request. A filter outside the five listed throws here once the
        // request has already been made, and nothing is stored. With AVAILABLE_NOW, the result
        // goes to its own slot, while COMING_SOON, for example, overwrites the slot shared with
        // ALL_TITLES.
        when (filter) {
            AvailabilityType.AVAILABLE_NOW -> popularFlexTitlesAvailableNow = data
            AvailabilityType.ALL_TITLES,
            AvailabilityType.COMING_SOON,
            AvailabilityType.TITLE_REQUEST,
            AvailabilityType.ALL_HOOPLA_TITLES -> popularFlexTitlesAllTitles = data
            else -> throw NoWhenBranchMatchedException()
        }

        return data
    }

    /**
     * Titles of one search collection for the repository's audience, stored under collection.id.
     */
    suspend fun fetchAndCacheCollectionTitles(collection: SearchCollection) =
        withContext(dispatcher) {
            val titles = try {
                ((webService as WebServiceImpl).getCollectionTitles(
                    collection.id,
                    audience
                ) as OkWithDataResponse<List<TitleListItem>>).data
            } catch (_: Throwable) {
                emptyList()
            }

            CarouselTitlesData(titles = titles, algorithm = "", kind = kind)
        }.also { collectionTitles[collection.id] = it }

    /**
     * Asks for page 1 with 25 titles. The result keeps collectionTitle from the response, which no
     * other carousel here does.
     */
    suspend fun fetchAndCacheAIMLCarouselTitles() = withContext(dispatcher) {
        // Any failure while building the carousel falls back to an empty one
        try {
            val data = try {
                ((webService as WebServiceImpl).getAIMLTitles(
                    audience,
                    KindName.fromString(kind!!.name),
                    1,
                    25
                ) as OkWithDataResponse<AIMLTitlesData>).data
            } catch (_: Throwable) {
                AIMLTitlesData("", "", emptyList<TitleListItem>())
            }

            // Sits inside the outer try, so a failure while copying the fields still produces an
            // empty carousel.
            CarouselTitlesData(
                titles = data.titles,
                algorithm = data.algorithm,
                kind = kind,
                collectionTitle = data.collectionTitle
            )
        } catch (_: Throwable) {
            CarouselTitlesData(titles = emptyList<TitleListItem>(), algorithm = "", kind = kind)
        }
    }.also { aIMLTitles = it }

    /**
     * No paging is sent here. WebServiceAudience.ANY and ALL_TITLES are fixed rather than taken
     * from audience.
     */
    suspend fun fetchAndCacheRecommendedTitles() = withContext(dispatcher) {
        val data = try {
            ((webService as WebServiceImpl).getRecommendedTitles(
                KindName.fromString(kind!!.name),
                WebServiceAudience.ANY,
                AvailabilityType.ALL_TITLES
            ) as OkWithDataResponse<RecommendedTitlesData>).data
        } catch (_: Throwable) {
            RecommendedTitlesData("", emptyList<TitleListItem>())
        }

        CarouselTitlesData(
            titles = data.titles,
            algorithm = data.algorithm,
            kind = kind
        )
    }.also { recommendedTitles = it }

    /**
     * Asks for page 1 with 25 titles. A null kind or a failed request gives empty
     * TrendingTitlesData, which is then converted.
     */
    suspend fun fetchAndCacheTrendingTitles() = withContext(dispatcher) {
        // Any failure while building the carousel falls back to an empty one
        try {
            val data = try {
                ((webService as WebServiceImpl).getTrendingTitles(
                    audience,
                    KindName.fromString(kind!!.name),
                    1,
                    25
                ) as OkWithDataResponse<TrendingTitlesData>).data
            } catch (e: Throwable) {
                TrendingTitlesData(emptyList<TitleListItem>(), "")
            }

            CarouselTitlesData(
                titles = data.titles,
                algorithm = data.algorithm,
                kind = kind
            )
        } catch (_: Throwable) {
            CarouselTitlesData(titles = emptyList<TitleListItem>(), algorithm = "", kind = kind)
        }
    }.also { tendingTitles = it }

    /**
     * Genre summaries fill this carousel. Only the kind id, widened to Long, is sent.
     */
    suspend fun fetchAndCacheGenres() = withContext(dispatcher) {
        val titles = try {
            ((webService as WebServiceImpl).getBrowseKindGenreSummaries(
                kindId = kind!!.id.toLong()
            ) as OkWithDataResponse<List<GenreSummary>>).data
        } catch (_: Throwable) {
            emptyList()
        }

        CarouselTitlesData(titles = titles, algorithm = "", kind = kind)
    }.also { genres = it }

    /**
     * Featured titles with LicenseType.NONE for this kind and audience, rebuilt with this
     * repository's kind.
     */
    suspend fun fetchAndCacheFeaturedTitles() = withContext(dispatcher) {
        val data = try {
            ((webService as WebServiceImpl).getFeaturedTitles(
                kind!!,
                LicenseType.NONE,
                audience
            ) as OkWithDataResponse<CarouselTitlesData>).data
        } catch (_: Throwable) {
            CarouselTitlesData(algorithm = "", titles = emptyList<TitleListItem>(), kind = kind)
        }

        CarouselTitlesData(
            titles = data.titles,
            algorithm = data.algorithm,
            kind = kind
        )
    }.also { featuredTitles = it }

    /**
     * Marquee promos for this kind's id.
     */
    suspend fun fetchAndCachePromos() = withContext(dispatcher) {
        val titles = try {
            val response = (webService as WebServiceImpl).getMarqueePromosForKind(kind!!.id.toLong())
            (response as? OkWithDataResponse<List<Any>>)?.data ?: emptyList()
        } catch (_: Throwable) {
            emptyList()
        }

        // Built from titles and algorithm alone, so unlike the other carousels it is given no
        // kind.
        CarouselTitlesData(titles, "")
    }.also { marqueePromos = it }
}

/*
 * Loads the title carousels for one Kind and audience from the web service, each through its own
 * suspend fetchAndCache method. Each method runs its request on the injected dispatcher and turns
 * any thrown error or non-OK response into an empty CarouselTitlesData. All but the promos
 * carousel are rebuilt with this repository's kind, and each result is stored in a matching
 * property before it is returned. The recommended, AI-ML and publisher carousels post a
 * QueryBuilder query through the object in webService.remembering instead of a named webService
 * method. Only getPopularTitles reads a stored value back, so every fetchAndCache call goes to the
 * network again.
 */
package com.soldavo.android.repository

import androidx.compose.runtime.internal.RememberEventDispatcher
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.PublisherSort
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.bean.graphql.AIMLTitlesData
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.RecommendedTitlesData
import com.soldavo.android.bean.graphql.TrendingTitlesData
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.`HomeFragment$$ExternalSyntheticLambda0`
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.WebServiceAudience
import com.soldavo.android.webservices.manager.`GraphQLWebServiceImpl$$ExternalSyntheticLambda4`
import com.soldavo.android.webservices.manager.QueryBuilder
import io.branch.referral.ReferringUrlUtility
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.jsoup.nodes.`Element$1`

/**
 * audience defaults to Audience.ALL and goes to most requests. Genres and promos send no audience,
 * and recommended and publishers send fixed ones instead.
 */
class BrowseKindCarouselRepository(
        private val dispatcher: CoroutineDispatcher,
        private val kind: Kind,
        private val audience: Audience = Audience.ALL
) {

    /**
     * Taken once from Framework.instance when the repository is built, and every fetch goes
     * through it.
     */
    private val webService: RememberEventDispatcher = Framework.instance.webService

    /**
     * Each property below holds the result of its last fetchAndCache call and stays null until
     * that call finishes. Only this class can write them.
     */
    var featuredTitles: CarouselTitlesData? = null
        private set
    var popularTitles: CarouselTitlesData? = null
        private set
    var popularFlexTitles: CarouselTitlesData? = null
        private set
    var popularInstantTitles: CarouselTitlesData? = null
        private set
    var tendingTitles: CarouselTitlesData? = null
        private set
    var recommendedTitles: CarouselTitlesData? = null
        private set
    var recentTitles: CarouselTitlesData? = null
        private set
    var aIMLTitles: CarouselTitlesData? = null
        private set
    var genres: CarouselTitlesData? = null
        private set
    var publishers: CarouselTitlesData? = null
        private set
    var marqueePromos: CarouselTitlesData? = null
        private set

    /**
     * Collection carousels keyed by SearchCollection.id. Fetching the same collection again
     * replaces its entry.
     */
    private val collectionTitles = mutableMapOf<Long, CarouselTitlesData>()

    /**
     * Featured titles with LicenseType.NONE for this kind and audience.
     */
    suspend fun fetchAndCacheFeaturedTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            // A failed request, or a response that is not OkWithDataResponse, throws here and
            // lands in the catch.
            try {
                (webService.getFeaturedTitles(kind, LicenseType.NONE, audience) as OkWithDataResponse<CarouselTitlesData>).data
            } catch (throwable: Throwable) {
                CarouselTitlesData(emptyList(), "", kind)
            }.run {
                // run applies to both the response and the fallback, so either way a fresh
                // CarouselTitlesData is built carrying this repository's kind rather than the kind
                // the response held.
                CarouselTitlesData(titles, algorithm, this@BrowseKindCarouselRepository.kind)
            }
        }

        // Assigned after withContext returns, so the cache write happens on the caller's context,
        // not on dispatcher.
        featuredTitles = carouselTitlesData

        return carouselTitlesData
    }

    /**
     * Same shape as the featured fetch, but it uses the popular endpoint with LicenseType.NONE.
     * Here the rebuild sits inside try, so a failure in it also falls back.
     */
    suspend fun fetchAndCachePopularTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                (webService.getPopularTitles(kind, LicenseType.NONE, audience) as OkWithDataResponse<CarouselTitlesData>).data.run {
                    CarouselTitlesData(titles, algorithm, this@BrowseKindCarouselRepository.kind)
                }
            } catch (throwable: Throwable) {
                CarouselTitlesData(emptyList(), "", kind)
            }
        }

        popularTitles = carouselTitlesData

        return carouselTitlesData
    }

    /**
     * Popular titles restricted to LicenseType.EST.
     */
    suspend fun fetchAndCachePopularFlexTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                (webService.getPopularTitles(kind, LicenseType.EST, audience) as OkWithDataResponse<CarouselTitlesData>).data.run {
                    CarouselTitlesData(titles, algorithm, this@BrowseKindCarouselRepository.kind)
                }
            } catch (throwable: Throwable) {
                CarouselTitlesData(emptyList(), "", kind)
            }
        }

        popularFlexTitles = carouselTitlesData

        return carouselTitlesData
    }

    /**
     * Popular titles restricted to LicenseType.PPU.
     */
    suspend fun fetchAndCachePopularInstantTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                (webService.getPopularTitles(kind, LicenseType.PPU, audience) as OkWithDataResponse<CarouselTitlesData>).data.run {
                    CarouselTitlesData(titles, algorithm, this@BrowseKindCarouselRepository.kind)
                }
            } catch (throwable: Throwable) {
                CarouselTitlesData(emptyList(), "", kind)
            }
        }

        popularInstantTitles = carouselTitlesData

        return carouselTitlesData
    }

    /**
     * Asks for page 1 with 25 titles. The inner try covers the request and the cast, and a failure
     * there gives empty TrendingTitlesData that run then converts. The outer try catches anything
     * thrown during that conversion.
     */
    suspend fun fetchAndCacheTrendingTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                try {
                    (webService.getTrendingTitles(audience, KindName.fromString(kind.name), 1, 25) as OkWithDataResponse<TrendingTitlesData>).data
                } catch (throwable: Throwable) {
                    TrendingTitlesData(emptyList(), "")
                }.run {
                    CarouselTitlesData(titles, algorithm, kind)
                }
            } catch (throwable: Throwable) {
                CarouselTitlesData(emptyList(), "", kind)
            }
        }

        tendingTitles = carouselTitlesData

        return carouselTitlesData
    }

    suspend fun fetchAndCacheRecommendedTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                // Resolved inside the outer try, so a failure in KindName.fromString also ends in
                // the empty fallback.
                val kindName = KindName.fromString(kind.name)
                val webServiceAudience = WebServiceAudience.ANY
                val availability = AvailabilityType.ALL_TITLES
                // The cast and the field casts in the Request below are all inside the outer try,
                // so any of them failing yields the empty recommended data.
                val graphQLWebService = webService.remembering as ReferringUrlUtility
                // A failed request is turned into an error response, which then fails the cast below
                val response: GenericResponse = try {
                    (graphQLWebService.prefHelper as `Element$1`).execute(
                            Request(
                                    Method.POST,
                                    graphQLWebService.urlQueryParameters as String,
                                    graphQLWebService.dateFormat as Map<String, String>,
                                    null,
                                    ReferringUrlUtility.wrapQuery(QueryBuilder.queryForRecommended(kindName, webServiceAudience, availability, 1, 25)),
                                    true,
                                    null,
                                    false,
                                    0,
                                    null,
                                    `GraphQLWebServiceImpl$$ExternalSyntheticLambda4`(graphQLWebService, 27),
                                    null
                            )
                    )
                } catch (throwable: Throwable) {
                    ErrorResponse()
                }
                (response as OkWithDataResponse<RecommendedTitlesData>).data
            } catch (throwable: Throwable) {
                // RecommendedTitlesData takes the algorithm first and the titles second, the
                // reverse order of TrendingTitlesData.
                RecommendedTitlesData("", emptyList())
            }.run {
                // Runs outside both try blocks and rebuilds either the response or the fallback
                // with this repository's kind.
                CarouselTitlesData(titles, algorithm, kind)
            }
        }

        recommendedTitles = carouselTitlesData

        return carouselTitlesData
    }

    /**
     * The endpoint returns a bare title list, so the carousel gets an empty algorithm. kind.id is
     * widened to Long for the call.
     */
    suspend fun fetchAndCacheRecentTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                (webService.getRecentTitles(kind.id.toLong(), audience) as OkWithDataResponse<List<TitleListItem>>).data
            } catch (throwable: Throwable) {
                emptyList<TitleListItem>()
            }.run {
                CarouselTitlesData(this, "", kind)
            }
        }

        recentTitles = carouselTitlesData

        return carouselTitlesData
    }

    suspend fun fetchAndCacheAIMLCarouselTitles(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                try {
                    // This is computed inside the inner try, so a failure here gives empty
                    // AIMLTitlesData rather than skipping the run step.
                    val kindName = KindName.fromString(this@BrowseKindCarouselRepository.kind.name)
                    // The Request below carries a string built from audience, kind name and
                    // paging. With audience ALL and a null kindName, it reads
                    // AI-ML-TITLES-ALL-null-1-25, because a null safe-call is rendered as null in
                    // a string template.
                    val graphQLWebService = webService.remembering as ReferringUrlUtility
                    // A failed request is turned into an error response, which then fails the cast below
                    val response: GenericResponse = try {
                        (graphQLWebService.prefHelper as `Element$1`).execute(
                                Request(
                                        Method.POST,
                                        graphQLWebService.urlQueryParameters as String,
                                        graphQLWebService.dateFormat as Map<String, String>,
                                        null,
                                        ReferringUrlUtility.wrapQuery(QueryBuilder.queryForAIMLTitles(audience, kindName, 1, 25)),
                                        true,
                                        "AI-ML-TITLES-${audience.name}-${kindName?.name}-1-25",
                                        false,
                                        0,
                                        null,
                                        `GraphQLWebServiceImpl$$ExternalSyntheticLambda4`(graphQLWebService, 21),
                                        null
                                )
                        )
                    } catch (throwable: Throwable) {
                        ErrorResponse()
                    }
                    (response as OkWithDataResponse<AIMLTitlesData>).data
                } catch (throwable: Throwable) {
                    AIMLTitlesData("", "", emptyList())
                }.run {
                    // This is the only carousel in the class that copies collectionTitle from its
                    // response.
                    CarouselTitlesData(titles, algorithm, kind, collectionTitle = collectionTitle)
                }
            } catch (throwable: Throwable) {
                // This catch is reached only if building the carousel from the data throws.
                CarouselTitlesData(emptyList(), "", kind)
            }
        }

        aIMLTitles = carouselTitlesData

        return carouselTitlesData
    }

    /**
     * Returns the stored popular carousel if there is one, otherwise fetches and stores it. An
     * empty fallback is stored too, so after a failed fetch this keeps returning the empty
     * carousel instead of retrying.
     */
    suspend fun getPopularTitles(): CarouselTitlesData =
            popularTitles ?: fetchAndCachePopularTitles()

    /**
     * Genre summaries, not titles, fill this carousel. The request sends only the kind id and no
     * audience.
     */
    suspend fun fetchAndCacheGenres(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                (webService.getBrowseKindGenreSummaries(kind.id.toLong()) as OkWithDataResponse<List<GenreSummary>>).data
            } catch (throwable: Throwable) {
                emptyList<GenreSummary>()
            }.run {
                CarouselTitlesData(this, "", kind)
            }
        }

        genres = carouselTitlesData

        return carouselTitlesData
    }

    /**
     * kindId is passed in separately and need not match this repository's kind, yet the result is
     * still labeled with the repository's kind.
     */
    suspend fun fetchAndCachePublishers(kindId: Long): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                // Fixed values: publishers are always asked for with Audience.ALL and sorted by
                // popularity, whatever audience the repository holds.
                val publisherAudience = Audience.ALL
                val sort = PublisherSort.POPULARITY
                val graphQLWebService = webService.remembering as ReferringUrlUtility
                // A failed request is turned into an error response, which then fails the cast below
                val response: GenericResponse = try {
                    (graphQLWebService.prefHelper as `Element$1`).execute(
                            Request(
                                    Method.POST,
                                    graphQLWebService.urlQueryParameters as String,
                                    graphQLWebService.dateFormat as Map<String, String>,
                                    null,
                                    ReferringUrlUtility.wrapQuery(QueryBuilder.queryForPublishers(kindId, publisherAudience, sort, 1, 25)),
                                    true,
                                    "PUBLISHERS-$kindId-$sort-1-25",
                                    false,
                                    0,
                                    null,
                                    `HomeFragment$$ExternalSyntheticLambda0`(graphQLWebService, 22),
                                    null
                            )
                    )
                } catch (throwable: Throwable) {
                    ErrorResponse()
                }
                (response as OkWithDataResponse<List<Publisher>>).data
            } catch (throwable: Throwable) {
                emptyList<Publisher>()
            }.run {
                // Publishers fill the titles list, and the algorithm is left empty.
                CarouselTitlesData(this, "", kind)
            }
        }

        publishers = carouselTitlesData

        return carouselTitlesData
    }

    /**
     * Titles of one search collection for this audience. The result is stored per collection id
     * rather than in a single slot.
     */
    suspend fun fetchAndCacheCollectionTitles(collection: SearchCollection): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                (webService.getCollectionTitles(collection.id, audience) as OkWithDataResponse<List<TitleListItem>>).data
            } catch (throwable: Throwable) {
                emptyList<TitleListItem>()
            }.run {
                CarouselTitlesData(this, "", kind)
            }
        }
        // The write happens after withContext returns, on the caller's context.
        collectionTitles.put(collection.id, carouselTitlesData)

        return carouselTitlesData
    }

    /**
     * Marquee promos for this kind's id.
     */
    suspend fun fetchAndCachePromos(): CarouselTitlesData {
        val carouselTitlesData = withContext(dispatcher) {
            try {
                ((webService.getMarqueePromosForKind(kind.id.toLong()) as? OkWithDataResponse<*>)?.data as List<Any>?) ?: emptyList()
            } catch (throwable: Throwable) {
                emptyList<Any>()
            }.run {
                // Built from titles and algorithm only, with no kind passed, unlike every other
                // carousel here.
                CarouselTitlesData(this, "")
            }
        }

        marqueePromos = carouselTitlesData

        return carouselTitlesData
    }

}

/*
 * Loads favorite artists, series and per-kind titles for one audience and publishes each as a
 * StateFlow, taking its dispatcher and web service as constructor arguments. Artists and series
 * are sent as GraphQL POST queries, built by QueryBuilder, through the GraphQL client that the
 * WebServiceImpl holds. Kinds and per-kind titles go through WebServiceImpl methods. Each fetch
 * records its own failure flag before it publishes its result and calls checkIfAllEmpty, which
 * will not raise noFavorites while any failure is recorded. Call fetchAndCacheEnabledKinds before
 * the per-kind fetches so the empty check covers every kind.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.bean.graphql.FavoritesFilter
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.GraphQLResponseMapper
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

class FavoritesRepository(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    val webService: WebService,
    val audience: Audience = Audience.ALL
) {

    /**
     * Null until fetchAndCacheEnabledKinds runs, and an empty list after a failed fetch, which
     * kindsFailed then guards.
     */
    var kinds: List<Kind>? = null

    val _artists = MutableStateFlow<CarouselTitlesData?>(null)
    val artists = _artists.asStateFlow()

    /**
     * Keyed by Kind.id and replaced with a new map on each write, since StateFlow only emits a
     * value that differs from the current one.
     */
    val _kindsMap = MutableStateFlow<Map<Number, CarouselTitlesData>>(emptyMap())
    val kindsMap = _kindsMap.asStateFlow()

    private val _noFavorites = MutableStateFlow(false)
    val noFavorites = _noFavorites.asStateFlow()

    val _series = MutableStateFlow<CarouselTitlesData?>(null)
    val series = _series.asStateFlow()

    private val mutex = Mutex()

    /**
     * Plain vars written after withContext returns; each holds the outcome of the latest fetch of
     * its section, so a later success clears it.
     */
    private var artistsFailed = false
    private var seriesFailed = false
    private var kindsFailed = false
    /**
     * Holds the ids of kinds whose latest title fetch failed; an id leaves the set when that kind
     * is fetched again successfully.
     */
    private val failedKindIds = ConcurrentHashMap.newKeySet<Number>()

    /**
     * Sets the flag only when every known kind is loaded and empty, and artists and series are
     * both loaded and empty, and no fetch has failed. Nothing here sets it back to false.
     */
    fun checkIfAllEmpty() {
        // Any recorded failure means that some section's empty list may not be real, so the flag
        // is left untouched.
        if (artistsFailed || seriesFailed || kindsFailed || failedKindIds.isNotEmpty()) return
        kinds?.forEach { kind ->
            val favorites = _kindsMap.value[kind.id]
            val titles = favorites?.titles
            // A kind that is not loaded yet, or that has titles, means favorites are not all empty
            if (favorites == null || !titles.isNullOrEmpty()) {
                // This returns from checkIfAllEmpty itself, not just from the lambda, because
                // forEach is inline.
                return
            }
        }

        val artistTitles = _artists.value?.titles
        val seriesTitles = _series.value?.titles
        // Null titles mean the section has not loaded yet. Example: artists loaded empty while
        // series is still null leaves the flag unset.
        if (artistTitles != null && artistTitles.isEmpty() && seriesTitles != null && seriesTitles.isEmpty()) {
            _noFavorites.value = true
        }
    }

    suspend fun fetchAndCacheArtists(): CarouselTitlesData {
        var failed = false
        val result = withContext(dispatcher) {
            val titles = try {
                // A webService that is not a WebServiceImpl throws here, and the outer catch
                // records that as a failure.
                val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                val response: Response = try {
                    val query = GraphQLWebServiceImpl.wrapQuery(
                        QueryBuilder.queryForFavoriteItem(
                            type = FavoriteItemType.ARTIST, page = 1, query = "", audience = audience, sort = FavoritesSort.NONE
                        )
                    )
                    graphQLWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQLWebService.url,
                            headers = graphQLWebService.defaultHeaders,
                            jsonBody = query,
                            useAuthToken = true,
                            responseParser = GraphQLResponseMapper(graphQLWebService, 4)
                        )
                    )
                } catch (e: Throwable) {
                    // A failed request becomes an ErrorResponse. The cast below then throws, and
                    // the outer catch turns it into an empty list and records the failure, so
                    // it does not count as having no artist favorites.
                    ErrorResponse()
                }
                (response as OkWithDataResponse<List<ArtistSummary>>).data
            } catch (e: Throwable) {
                failed = true
                emptyList<ArtistSummary>()
            }
            CarouselTitlesData(titles = titles, algorithm = "")
        }
        // The failed flag was set inside the withContext block, so this flag matches the result
        // before checkIfAllEmpty reads it.
        artistsFailed = failed
        _artists.value = result
        checkIfAllEmpty()
        return result
    }

    suspend fun fetchAndCacheEnabledKinds(): List<Kind>? {
        var failed = false
        val result = withContext(dispatcher) {
            try {
                // The safe cast gives null for a non-OK response, and kindsFailed treats that null
                // the same as a thrown error.
                val data = (webService as WebServiceImpl).getEnabledKinds() as? OkWithDataResponse<List<Kind>>
                data?.data
            } catch (e: Throwable) {
                failed = true
                emptyList<Kind>()
            }
        }
        // Example: a non-OK response gives a null result, so kindsFailed is true and kinds is
        // null, and checkIfAllEmpty returns at its first check.
        kindsFailed = failed || result == null
        kinds = result
        return result
    }

    suspend fun fetchAndCacheFavoriteTitles(kind: Kind): CarouselTitlesData {
        var failed = false
        val result = withContext(dispatcher) {
            val titles = try {
                val data = (webService as WebServiceImpl).getFavoriteTitles(
                    kind.id.toLong(),
                    FavoritesFilter(audience = audience),
                    FavoritesSort.NONE,
                    1,
                    25
                )
                (data as OkWithDataResponse<List<TitleListItem>>).data
            } catch (e: Throwable) {
                failed = true
                emptyList<TitleListItem>()
            }
            CarouselTitlesData(titles = titles, algorithm = "", kind = kind)
        }
        val existingKinds = _kindsMap.value.toMutableMap()
        // The failure set is updated before the map and the check, so a retry that succeeds
        // unblocks noFavorites in this same call.
        if (failed) failedKindIds.add(kind.id) else failedKindIds.remove(kind.id)
        existingKinds[kind.id] = result
        _kindsMap.value = existingKinds
        checkIfAllEmpty()
        return result
    }

    suspend fun fetchAndCacheSeries(): CarouselTitlesData {
        var failed = false
        val result = withContext(dispatcher) {
            val titles = try {
                val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                val response: Response = try {
                    val query = GraphQLWebServiceImpl.wrapQuery(
                        QueryBuilder.queryForFavoriteItem(
                            type = FavoriteItemType.SERIES, page = 1, query = "", audience = audience, sort = FavoritesSort.NONE
                        )
                    )
                    graphQLWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQLWebService.url,
                            headers = graphQLWebService.defaultHeaders,
                            jsonBody = query,
                            useAuthToken = true,
                            responseParser = GraphQLResponseMapper(graphQLWebService, 29)
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                (response as OkWithDataResponse<List<SeriesListItem>>).data
            } catch (e: Throwable) {
                failed = true
                emptyList<SeriesListItem>()
            }
            CarouselTitlesData(titles = titles, algorithm = "")
        }
        seriesFailed = failed
        _series.value = result
        checkIfAllEmpty()
        return result
    }

    /**
     * The mutex makes a concurrent caller for the same kind wait and then reuse the cached entry.
     * A failed fetch is also cached, as empty titles, so it is returned here without another
     * request.
     */
    suspend fun getFavoriteTitlesForKind(kind: Kind) = mutex.withLock {
        val favorites = _kindsMap.value[kind.id]
        if (favorites == null) {
            fetchAndCacheFavoriteTitles(kind)
        } else {
            favorites
        }
    }

}

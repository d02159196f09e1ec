/*
 * Loads the user's favorite artists, series and per-kind titles for one audience from the shared
 * web service and publishes each as a StateFlow for observers. Each fetchAndCache method switches
 * to the IO dispatcher, turns any thrown error into an empty list, stores the result in its flow
 * and then calls checkIfAllEmpty. checkIfAllEmpty raises noFavorites once every section has loaded
 * empty. getFavoriteTitlesForKind serves per-kind results from kindsMap and fetches only on a
 * miss, under a mutex. kinds must be fetched first for checkIfAllEmpty to look at the per-kind
 * sections.
 */
package com.soldavo.android.repository

import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.FavoritesFilter
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.OkWithDataResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FavoritesRepository(val audience: Audience) {

    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val webService = Framework.instance.webService

    /**
     * Set by fetchAndCacheEnabledKinds; while it is null, checkIfAllEmpty skips the per-kind check
     * entirely.
     */
    var kinds: List<Kind>? = null

    val _artists = MutableStateFlow<CarouselTitlesData?>(null)
    val artists: StateFlow<CarouselTitlesData?> = _artists.asStateFlow()

    val _series = MutableStateFlow<CarouselTitlesData?>(null)
    val series: StateFlow<CarouselTitlesData?> = _series.asStateFlow()

    /**
     * Keyed by Kind.id and replaced with a copy rather than changed in place, since StateFlow only
     * emits when the new value differs from the current one.
     */
    val _kindsMap = MutableStateFlow<Map<Number, CarouselTitlesData>>(emptyMap())
    val kindsMap: StateFlow<Map<Number, CarouselTitlesData>> = _kindsMap.asStateFlow()

    val _noFavorites = MutableStateFlow(false)
    val noFavorites: StateFlow<Boolean> = _noFavorites.asStateFlow()

    suspend fun fetchAndCacheEnabledKinds(): List<Kind>? {
        kinds = withContext(dispatcher) {
            // The safe cast yields null for a non-OK response, while a thrown error yields an
            // empty list, so callers can tell the two cases apart.
            kotlin.runCatching {
                (webService.getEnabledKinds() as? OkWithDataResponse<List<Kind>>)?.data
            }.getOrElse {
                emptyList()
            }
        }
        return kinds
    }

    suspend fun fetchAndCacheArtists(): CarouselTitlesData? {
        val result = withContext(dispatcher) {
            // The hard cast throws for any non-OK response, and runCatching catches that too, so
            // errors and real empty results both end up as an empty list.
            CarouselTitlesData(
                kotlin.runCatching {
                    (webService.getFavoriteArtists(
                        1,
                        FavoritesSort.NONE,
                        audience
                    ) as OkWithDataResponse<List<ArtistSummary>>).data
                }.getOrElse {
                    emptyList()
                },
                ""
            )
        }

        _artists.value = result

        checkIfAllEmpty()

        return result
    }

    suspend fun fetchAndCacheSeries(): CarouselTitlesData? {
        val result = withContext(dispatcher) {
            CarouselTitlesData(
                kotlin.runCatching {
                    (webService.getFavoriteSeries(
                        1,
                        FavoritesSort.NONE,
                        audience
                    ) as OkWithDataResponse<List<SeriesListItem>>).data
                }.getOrElse {
                    emptyList()
                },
                ""
            )
        }

        _series.value = result

        checkIfAllEmpty()

        return result
    }

    suspend fun fetchAndCacheFavoriteTitles(kind: Kind): CarouselTitlesData? {
        val result = withContext(dispatcher) {
            CarouselTitlesData(
                kotlin.runCatching {
                    (webService.getFavoriteTitles(
                        kind.id.toLong(),
                        FavoritesFilter(null, audience),
                        FavoritesSort.NONE,
                        1,
                        25
                    ) as OkWithDataResponse<List<TitleListItem>>).data
                }.getOrElse {
                    emptyList()
                },
                "",
                kind
            )
        }

        val iMap = _kindsMap.value.toMutableMap()
        iMap[kind.id] = result
        _kindsMap.value = iMap

        checkIfAllEmpty()

        return result

    }

    val mutex = Mutex()

    /**
     * Holding the mutex across the fetch makes a second caller for the same kind wait, and it then
     * finds the cached entry instead of fetching again.
     */
    suspend fun getFavoriteTitlesForKind(kind: Kind): CarouselTitlesData? {
        mutex.withLock {
            return _kindsMap.value[kind.id] ?: fetchAndCacheFavoriteTitles(kind)
        }
    }

    // Flags noFavorites only once every kind, the artists and the series have loaded with empty titles.
    fun checkIfAllEmpty() {
        var allEmpty = true

        // Example: with kinds 1 and 2, where 1 is cached empty and 2 is not cached yet, id 2
        // leaves allEmpty false.
        kinds?.forEach { kind ->
            val artistData = _kindsMap.value[kind.id]

            if ((artistData == null || (artistData.titles?.isNotEmpty() == true))) {
                allEmpty = false
                // This label only moves on to the next kind; once allEmpty is false, it stays
                // false.
                return@forEach
            }
        }

        // Passes only when artists are loaded and empty; null or non-empty titles clear allEmpty.
        if ((_artists.value?.titles?.isEmpty() != true)) {
            allEmpty = false
        }

        if (_series.value?.titles?.isEmpty() != true) {
            allEmpty = false
        }

        if (allEmpty) {
            _noFavorites.value = true
        }
    }
}

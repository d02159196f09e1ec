/*
 * Fetches four kinds of home-screen carousel data on the given dispatcher: titles for one search
 * collection, popular genres, popular series and marquee promos. Each result is wrapped in
 * CarouselTitlesData with an empty string as the second argument and kept in a public field, or,
 * for collections, in a map keyed by collection id. Failures inside a fetch are caught and turned
 * into an empty list, so a failed fetch still overwrites what was stored before. The collection
 * fetch builds its own search query and request, while the other three call methods on the web
 * service directly.
 */
package com.soldavo.android.repository

import androidx.compose.runtime.internal.RememberEventDispatcher
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.`HomeFragment$$ExternalSyntheticLambda0`
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.graphql.GraphQLModel
import io.branch.referral.ReferringUrlUtility
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.jsoup.nodes.`Element$1`

/**
 * Repository for fetching Curated Search data.
 */
class CuratedSearchRepository(
    val dispatcher: CoroutineDispatcher,
    val audience: Audience
) {
    /**
     * Read once from Framework.instance when the repository is built; every fetch below goes
     * through it.
     */
    val webservices: RememberEventDispatcher = Framework.instance.webService
    /**
     * CHILDREN maps to the CHILDREN value and any other audience maps to ANY; only the
     * popular-series fetch uses it.
     */
    val audienceV2 = if (audience == Audience.CHILDREN) GraphQLModel.Audience.CHILDREN else GraphQLModel.Audience.ANY

    // Collection titles cached by collection id
    val collectionTitles = LinkedHashMap<Long, CarouselTitlesData>()
    /**
     * Two nested try blocks are used: the inner one turns a thrown request into an ErrorResponse,
     * and the outer one catches the failed cast of that response, so any failure ends as an empty
     * title list.
     */
    suspend fun fetchAndCacheCollectionTitles(collection: SearchCollection): CarouselTitlesData {
        val titlesData = withContext(dispatcher) {
            val titles = try {
                val id = collection.id
                val remembering = webservices.remembering as ReferringUrlUtility
                val response: GenericResponse = try {
                    val prefHelper = remembering.prefHelper as `Element$1`
                    val displayDate = DateRange.ALL
                    val comicType = ComicType.ALL
                    val availability = AvailabilityType.ALL_TITLES
                    val licenseType = LicenseType.NONE
                    val pagination = SearchPagination(0, 3, 0)
                    val sort = Sort.NONE
                    // The search is narrowed only by the collection id and the audience; the other
                    // filters are empty strings, zeros, false, ALL or NONE, and DateRange.ALL is
                    // passed for both date arguments.
                    val query = ReferringUrlUtility.wrapQuery(
                        QueryBuilder.queryForSearch(
                            "", 0L, "", "", id, 0L, "", 0L, 0L,
                            "", 0L, "", 0L, "", 0L, "", false, false, false, false, audience, availability, licenseType, 0, displayDate, displayDate,
                            0L, comicType, pagination, sort,
                            " found aggregations { name buckets { key value } } hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                        )
                    )
                    // The key holds both the id and the audience, so each collection and audience
                    // pair gets its own response cache entry; for id 42 it starts with
                    // HOME-COLLECTION-42-.
                    val cacheKey = "HOME-COLLECTION-$id-$audience"
                    prefHelper.execute(
                        Request(
                            Method.POST,
                            remembering.urlQueryParameters as String,
                            remembering.dateFormat as Map<String, String>,
                            null,
                            query,
                            true,
                            cacheKey,
                            false,
                            0,
                            null,
                            `HomeFragment$$ExternalSyntheticLambda0`(remembering, 24),
                            null
                        )
                    )
                } catch (th: Throwable) {
                    // The cast below rejects this value, so the outer catch produces the empty
                    // list.
                    ErrorResponse()
                }
                (response as OkWithDataResponse<List<TitleListItem>>).data
            } catch (th: Throwable) {
                emptyList()
            }
            CarouselTitlesData(titles, "")
        }
        // Written after withContext returns, so the map is updated in the caller's context; a
        // later fetch for the same id replaces the entry.
        collectionTitles[collection.id] = titlesData
        return titlesData
    }

    // Popular manga genres
    var genres: CarouselTitlesData? = null
    suspend fun fetchAndCacheGenres(): CarouselTitlesData {
        val data = withContext(dispatcher) {
            try {
                // A response that is not OkWithDataResponse fails the cast and falls through to
                // the empty result.
                CarouselTitlesData((webservices.getPopularMangaGenres(audience) as OkWithDataResponse<List<GenreSummary>>).data, "")
            } catch (th: Throwable) {
                CarouselTitlesData(emptyList(), "")
            }
        }
        // Assigned even when the fetch failed, replacing any earlier genres with an empty list.
        genres = data
        return data
    }

    // Popular manga series
    var popularSeries: CarouselTitlesData? = null
    suspend fun fetchAndCachePopularSeries(): CarouselTitlesData {
        val data = withContext(dispatcher) {
            try {
                // Uses audienceV2, not audience, unlike the other fetches.
                CarouselTitlesData((webservices.getPopularMangaSeries(audienceV2) as OkWithDataResponse<List<SeriesListItem>>).data, "")
            } catch (th: Throwable) {
                CarouselTitlesData(emptyList(), "")
            }
        }
        // Assigned even when empty, replacing any earlier series data.
        popularSeries = data
        return data
    }

    // Marquee promos
    var marqueePromos: CarouselTitlesData? = null
    /**
     * A non-OK response gives null from the safe cast and then an empty list without reaching the
     * catch; the catch handles exceptions thrown by the call itself.
     */
    suspend fun fetchAndCachePromos(): CarouselTitlesData {
        val data = withContext(dispatcher) {
            val promoTitles = try {
                (webservices.getMangaMarqueePromos(audience) as? OkWithDataResponse<List<Any>>)?.data ?: emptyList()
            } catch (th: Throwable) {
                emptyList()
            }
            CarouselTitlesData(promoTitles, "")
        }
        // Assigned even when empty, replacing any earlier promos.
        marqueePromos = data
        return data
    }
}

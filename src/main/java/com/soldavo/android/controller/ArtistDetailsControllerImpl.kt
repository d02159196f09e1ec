/*
 * Loads an artist's profile and a paged, filterable list of that artist's titles on the IO
 * dispatcher, then passes the results to the attached ArtistDetailsFragment on the main thread.
 * initialize reads the preference flags, fetches filter labels and the profile, reports page and
 * carousel analytics, builds the default availability filters and requests page 1. refine runs the
 * same search again for another page or other filters, and updateFavorite sets the artist's
 * favorite state on the server. refine and updateFavorite read artistProfile and the flags that
 * initialize assigns, so initialize must finish first. onActive and onInactive attach and detach
 * the fragment, and each UI call goes through the nullable callback, so results that arrive while
 * no fragment is attached are dropped.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.ui.fragment.ArtistDetailsFragment
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.IdPageLoadEvent
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.bean.v4.ArtistProfile
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ArtistDetailsControllerImpl(
    val webService: WebService
) : ArtistDetailsController, BrowseFavoriteTitlesController {

    /**
     * Read once when the controller is built, then passed as the page size to every search.
     */
    val pageSize = Framework.deviceConfiguration.infiniteScrollLimit
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val framework: Framework = Framework.instance
    val businessAnalyticsWebService = framework.businessAnalyticsService

    /**
     * This is assigned only inside the initialize coroutine. If refine or updateFavorite reads it
     * before that, it throws UninitializedPropertyAccessException, which their try blocks turn
     * into the generic failure message.
     */
    lateinit var artistProfile: ArtistProfile
    var callback: ArtistDetailsFragment? = null
    lateinit var defaultAvailabilityType: AvailabilityType

    /**
     * Starts as an empty instance so the fallback in initialize always has a value to keep.
     */
    var filterLabels = FilterLabels()
    /**
     * These flags stay false until initialize has read the user preferences.
     */
    var ppuEnabled = false
    var estEnabled = false
    var requestsEnabled = false
    var availabilityFilterVisible = false
    var kidsModeEnabled = false

    override fun onInactive() {
        callback = null
    }

    override fun onActive(fragment: Any) {
        // A fragment of any other type throws ClassCastException here.
        callback = fragment as ArtistDetailsFragment
    }

    override fun initialize(bundle: Bundle?) {
        // The coroutine is not tied to any lifecycle. Only the null check on callback stops
        // results from reaching a detached fragment.
        CoroutineScope(dispatcher).launch {
            try {
                val userPreferencesDataStore = framework.userPreferencesDataStore
                ppuEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("ppu_enabled")
                estEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled")
                requestsEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("requests_enabled")
                kidsModeEnabled = userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")
                // For example, est false and requests true gives true.
                availabilityFilterVisible = estEnabled || requestsEnabled
                defaultAvailabilityType = AvailabilityType.ALL_TITLES

                // keep the previous labels if they cannot be fetched
                filterLabels = try {
                    (webService.filterLabels as OkWithDataResponse<FilterLabels>).data
                } catch (t: Throwable) {
                    filterLabels
                }

                // Falls back to -1 when the bundle is null, the key is missing or the read throws.
                // That value is still sent to getArtistProfile.
                val artistId = try {
                    bundle?.getLong("EXTRA_ARTIST_ID", -1L) ?: -1L
                } catch (t: Throwable) {
                    -1L
                }

                // If the response is not an OkWithDataResponse, the cast throws and the outer
                // catch shows the generic error. In that case no titles are fetched.
                artistProfile = (webService.getArtistProfile(artistId) as OkWithDataResponse<ArtistProfile>).data
                businessAnalyticsWebService.onPageLoaded(IdPageLoadEvent(BusinessAnalyticsViewName.ARTIST_DETAILS, artistProfile.id))

                // Carousel analytics are sent only when there are similar artists. The new
                // carousel id is stored on the profile.
                if (!artistProfile.similarArtists.isNullOrEmpty()) {
                    artistProfile.carouselId = businessAnalyticsWebService.createCarouselItemId()
                    val carouselAnalytic = CarouselAnalytic(
                        artistProfile.carouselId,
                        Framework.getString(R.string.similar_artists_label),
                        0,
                        artistProfile.similarArtists,
                        "",
                        null,
                        artistProfile.id
                    )
                    businessAnalyticsWebService.onCarouselLoaded(
                        carouselAnalytic,
                        BusinessAnalyticsViewName.ARTIST_DETAILS
                    )
                }

                // LinkedHashMap keeps the filters in insertion order.
                val initialFilters = LinkedHashMap<FilterType, Filter>()
                AESCryptoUtil.addAvailabilityOptions(
                    filters = initialFilters,
                    defaultOption = defaultAvailabilityType,
                    enabledSEC = ppuEnabled,
                    enabledIA = estEnabled,
                    showAvailabilityFilters = requestsEnabled
                )
                // This runs on the same IO coroutine, so a failed search reaches the catch below.
                fetchTitles(page = 1, filters = initialFilters)
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    /**
     * Makes a blocking search call with no error handling of its own. Callers must run it off the
     * main thread and catch its failures, as initialize and refine do.
     */
    private fun fetchTitles(
        page: Int,
        filters: Map<FilterType, Filter>
    ) {
        val searchCriteria = AESCryptoUtil.toSearchCriteria(
            childrenOnly = kidsModeEnabled,
            filters = filters,
            artistId = artistProfile.id,
            selectedPage = page,
            pageSize = pageSize
        )

        ((webService as WebServiceImpl).search(
            criteria = searchCriteria
        ) as OkWithDataResponse<SearchResult>).data.apply {
            // The filters are rebuilt from the aggregations of this result and the current flags.
            // The caller's map is only an input.
            val updatedFilters = AESCryptoUtil.generateNewFilters(
                oldFilters = filters,
                aggregations = aggregations,
                filterLabels = filterLabels,
                defaultAvailability = defaultAvailabilityType,
                enabledSEC = ppuEnabled,
                enabledIA = estEnabled,
                showAvailabilityFilters = requestsEnabled,
                hideChildrensContent = kidsModeEnabled
            )

            // Only the UI callback moves to the main thread. The analytics call below stays on the
            // calling thread and may run before the UI update.
            CoroutineScope(Dispatchers.Main).launch {
                // A blank auth token selects the unauthenticated callback. Both branches pass the
                // same arguments.
                if (framework.user.authToken.isBlank()) {
                    callback?.onUnauthenticatedResults(
                        artistProfile = artistProfile,
                        hasProfileImage = !artistProfile.thumbnail.isNullOrBlank(),
                        titles = hits as List<TitleListItem>,
                        filters = updatedFilters,
                        page = page
                    )
                } else {
                    callback?.onResults(
                        artistProfile = artistProfile,
                        hasProfileImage = !artistProfile.thumbnail.isNullOrBlank(),
                        titles = hits as List<TitleListItem>,
                        filters = updatedFilters,
                        page = page
                    )
                }
            }

            // Grid analytics are skipped for an empty page.
            if (hits.isNotEmpty()) {
                businessAnalyticsWebService.onGridViewLoaded(
                    BusinessAnalyticsViewName.ARTIST_DETAILS,
                    "${artistProfile.id}",
                    hits,
                    searchCriteria,
                    algorithm
                )
            }
        }
    }

    override fun updateFavorite(favorited: Boolean) {
        CoroutineScope(dispatcher).launch {
            try {
                // The call counts as a success only when the status is OK_NO_RESPONSE. Any other
                // status shows the generic error. A response that is not a GenericResponse throws,
                // and the catch below handles it.
                val success = ((webService as WebServiceImpl).favoriteArtist(
                    artistId = artistProfile.id,
                    favorite = favorited
                ) as GenericResponse).status == ResponseStatus.OK_NO_RESPONSE

                if (success) {
                    // The local flag changes only after the server confirms, so the profile keeps
                    // its last confirmed state.
                    artistProfile.favorited = favorited
                }

                CoroutineScope(Dispatchers.Main).launch {
                    if (success) {
                        callback?.onUpdateFavoriteSuccess(favorited)
                    } else {
                        callback?.onFailure(Framework.getString(R.string.generic_error))
                    }
                }
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    override fun refine(
        page: Int,
        query: String,
        filters: MutableMap<FilterType, Filter>,
        ignoreFilters: Boolean
    ) {
        CoroutineScope(dispatcher).launch {
            try {
                // With ignoreFilters set, an empty map is searched, so the criteria carry no
                // filters and generateNewFilters starts from nothing.
                fetchTitles(page, if (ignoreFilters) emptyMap() else filters)
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure(Framework.getString(R.string.generic_error))
                }
            }
        }
    }
}

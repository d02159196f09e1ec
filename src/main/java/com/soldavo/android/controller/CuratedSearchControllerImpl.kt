/*
 * Builds the ordered list of screen items for a curated manga search and delivers it to a
 * fragment. loadDataForType runs on the injected dispatcher. It reads two flags from user
 * preferences and creates a repository for the current audience. It then logs a screen view and
 * fetches collections and promos concurrently through fetchDataForType. From these it assembles
 * marquee, intro, series, genre and collection carousels, with promos placed between collections.
 * Each carousel gets repository method references as its data source and analytics callbacks for
 * its events. The finished list, or an error string, is posted on the main dispatcher to whichever
 * fragment onActive last stored.
 */
package com.soldavo.android.controller

import com.soldavo.android.ui.ebook.ContextDelegateImpl

import com.soldavo.android.R
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.ui.fragment.CuratedSearchFragment
import com.soldavo.android.util.launchOnDispatcher

import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.v4.CuratedSearch
import com.soldavo.android.bean.v4.CuratedSearchType
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.repository.CuratedSearchRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.SeeMoreViewType
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CuratedSearchControllerImpl(
    val dispatcher: CoroutineDispatcher,
    private val webService: WebService,
) : CuratedSearchController {

    /**
     * These three services are read from Framework.instance when the controller is constructed, so
     * the framework must be set up before any instance is created.
     */
    val businessAnalytics: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService
    private val userPreferences: PostPlayInfoTableHelper = Framework.instance.userPreferencesDataStore
    private val contextDelegate: ContextDelegateImpl = Framework.instance.contextDelegate

    /**
     * Read only when results are posted on the main dispatcher; while it is null, finished results
     * and errors are silently dropped.
     */
    var callback: CuratedSearchFragment? = null
    /**
     * Reassigned at the start of every loadDataForType call. The bound method references handed to
     * the carousels capture the instance current at that moment, so items built earlier keep using
     * their own repository.
     */
    private lateinit var curatedSearchRepository: CuratedSearchRepository

    /**
     * Requests collections and, for the ALL audience only, static promos in parallel, then waits
     * for both. A failed request leaves its list empty rather than failing the whole load.
     */
    private suspend fun fetchDataForType(): CuratedSearchData {
        val audience =
            if (Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")) Audience.CHILDREN else Audience.ALL

        var promos: List<Promo> = emptyList()
        var collections: List<SearchCollection> = emptyList()

        val jobs: MutableList<Deferred<Unit>> = mutableListOf()

        // Each async block writes to a local var captured by the closure; the values are read only
        // after every job has been awaited below.
        jobs.add(CoroutineScope(dispatcher).async {
            collections = try {
                (webService.getMangaSearchCollections(audience) as OkWithDataResponse<List<SearchCollection>>).data
            } catch (ex: Throwable) {
                emptyList()
            }
        })
        // In kids mode promos are never requested, so the list stays empty and the loop in
        // loadDataForType places no interstitials.
        if (audience == Audience.ALL) {
            jobs.add(CoroutineScope(dispatcher).async {
                try {
                    promos = (webService.getMangaStaticPromos(audience) as OkWithDataResponse<List<Promo>>).data
                } catch (ex: Throwable) {
                }
            })
        }

        // Exceptions are already caught inside each job, so this loop only waits for completion in
        // list order.
        for (job in jobs) {
            try {
                job.await()
            } catch (ex: Throwable) {
            }
        }

        return CuratedSearchData(
            promos = promos,
            collections = collections
        )
    }

    /**
     * Item order is: marquee (not in kids mode), intro text, popular series, genres, then
     * collections with interstitial promos between them.
     */
    fun loadDataForType(type: CuratedSearchType) {
        CoroutineScope(dispatcher).launch {
            try {
                val itemList: MutableList<Any> = mutableListOf()

                // Read once per load and passed unchanged to onDataLoaded.
                val estEnabled = userPreferences.internalGetBooleanValueForColumn("est_enabled")

                val audience = if (userPreferences.internalGetBooleanValueForColumn("kids_mode")) Audience.CHILDREN else Audience.ALL

                curatedSearchRepository = CuratedSearchRepository(audience, webService, dispatcher)

                // The screen view is logged on the analytics service's own dispatcher and is not
                // awaited, so it does not delay the fetch.
                launchOnDispatcher(businessAnalytics.dispatcher) {
                    businessAnalytics.onScreenViewed(BusinessAnalyticsService.Screen.CURATED_SEARCH_RESULTS)
                }

                val data = fetchDataForType()

                // The marquee loads its promos through the repository when it is shown; it does
                // not use data.promos.
                if (audience != Audience.CHILDREN) {
                    itemList.add(
                        DynamicViewType.MarqueeCarousel(
                            dataSource = curatedSearchRepository::fetchAndCachePromos,
                            onLoadEvent = businessAnalytics::onCuratedSearchMarqueeCarouselLoaded,
                            onItemClickedEvent = businessAnalytics::onCuratedSearchCarouselItemClicked,
                        )
                    )
                }

                itemList.add(CuratedSearch.IntroText(contextDelegate.getString(R.string.curated_manga_search_intro_text)))

                itemList.add(
                    DynamicViewType.SeriesCarousel(
                        label = contextDelegate.getString(R.string.popular_series_label),
                        dataSource = curatedSearchRepository::fetchAndCachePopularSeries,
                        onLoadEvent = this@CuratedSearchControllerImpl::createAndSendSeriesCarouselLoadAnalytic,
                        onItemClickedEvent = businessAnalytics::onCuratedSearchCarouselItemClicked,
                    )
                )

                itemList.add(
                    DynamicViewType.GenreCarousel(
                        kind = null,
                        label = contextDelegate.getString(R.string.genres_and_collections_label),
                        dataSource = curatedSearchRepository::fetchAndCacheGenres,
                        onLoadEvent = businessAnalytics::onCuratedSearchGenreCarouselLoaded,
                        onItemClickedEvent = { itemId -> itemId?.let(businessAnalytics::onCuratedSearchCarouselItemClicked) },
                        onSeeMoreClickedEvent = null
                    )
                )

                // With 5 collections and 3 promos, the order is C0 C1 P0 P1 C2 C3 P2 C4. Promos
                // left over after the last even index are never shown.
                var promoCounter = 0
                for (i in 0 until data.collections.size) {
                    // Up to two interstitial promos go before every second collection
                    if (i > 0 && i % 2 == 0) {
                        // This range check stops indexing past the end of promos; with an empty
                        // promo list, no interstitial is added.
                        if (promoCounter in 0 until data.promos.size) {
                            itemList.add(DynamicViewType.InterstitialCarousel(data.promos[promoCounter]))
                            promoCounter += 1
                        }
                        if (promoCounter in 0 until data.promos.size) {
                            itemList.add(DynamicViewType.InterstitialCarousel(data.promos[promoCounter]))
                            promoCounter += 1
                        }
                    }
                    val collection = data.collections[i]
                    // Copied into a local so the see-more lambda navigates to this collection's id
                    // and not to a later one.
                    val id = collection.id
                    itemList.add(
                        DynamicViewType.CollectionCarousel(
                            collection = collection,
                            dataSource = curatedSearchRepository::fetchAndCacheCollectionTitles,
                            onLoadEvent = this@CuratedSearchControllerImpl::createAndSendCollectionCarouselLoadAnalytic,
                            onItemClickedEvent = businessAnalytics::onCuratedSearchCarouselItemClicked,
                            onSeeMoreClickedEvent = {
                                businessAnalytics.onCuratedSearchSeeMoreClicked(it)
                                callback?.onNavigateToView(SeeMoreViewType.Collection(id))
                            },
                        )
                    )
                }

                // Runs only after every item has been added, so it sees the list in its final
                // order before delivery.
                businessAnalytics.mapOrdinals(itemList)

                // Fragment callbacks always run on the main dispatcher, and callback is read at
                // that point rather than when the load started.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onDataLoaded(estEnabled, itemList)
                }
            } catch (ex: Throwable) {
                // Any exception in the build steps above, such as a preference read or a string
                // lookup, produces the generic error message instead of a partial list.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    /**
     * The cast succeeds because this builder is wired only to the SeriesCarousel item. A null
     * algorithm is sent as an empty string.
     */
    private fun createAndSendSeriesCarouselLoadAnalytic(carousel: DynamicViewType.TitleListCarousel, data: CarouselTitlesData) =
        businessAnalytics.onCuratedSearchCarouselLoaded(CarouselAnalytic(carousel.carouselId, (carousel as DynamicViewType.SeriesCarousel).label, carousel.ordinal, data.titles, data.algorithm ?: ""))

    /**
     * Same as the series builder, except the label comes from the collection. It is wired only to
     * CollectionCarousel items.
     */
    private fun createAndSendCollectionCarouselLoadAnalytic(carousel: DynamicViewType.TitleListCarousel, data: CarouselTitlesData) =
        businessAnalytics.onCuratedSearchCarouselLoaded(CarouselAnalytic(carousel.carouselId, (carousel as DynamicViewType.CollectionCarousel).collection.label, carousel.ordinal, data.titles, data.algorithm ?: ""))

    /**
     * Passing null clears the stored fragment, so later results are dropped.
     */
    override fun onActive(callback: Any?) {
        this.callback = callback as CuratedSearchFragment?
    }

    override fun onInactive() {
        throw NullPointerException()
    }
}

/*
 * Builds the carousel list for a favorites tab and keeps it in step with the repository's data.
 * loadData assembles an artist carousel, a series carousel, one carousel per kind and a footer on
 * an IO coroutine, then swaps the result into items on the main thread. onActive attaches the
 * fragment and starts collectors that drop carousels whose titles come back empty, or clear the
 * list when the repository reports no favorites. onInactive stops the collectors and detaches the
 * fragment, and results only reach the fragment while one is attached.
 */
package com.soldavo.android.controller

import com.soldavo.android.R
import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.Kind
import com.soldavo.android.ui.fragment.myhoopla.BrandedFavoritesFragment
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.Footer
import com.soldavo.android.repository.FavoritesRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FavoritesTabControllerImpl : FavoritesTabController {
    var callback: BrandedFavoritesFragment? = null
    /**
     * Parent of the four collectors launched in onActive, so cancelling it stops all of them at
     * once.
     */
    private var noFavoritesJob: Job? = null

    val userPreferences = Framework.instance.userPreferencesDataStore
    val businessAnalyticsService: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService
    private val defaultErrorMessage: String = Framework.getString(R.string.generic_error)

    private val contextDelegate = Framework.instance.contextDelegate

    /**
     * Read asynchronously in init, so any onDataLoaded call made before that read completes passes
     * false.
     */
    private var estEnabled = false

    private val repository = FavoritesRepository(
        webService = get(WebService::class.java) as WebService,
        audience = if (userPreferences.internalGetBooleanValueForColumn("kids_mode")) {
            Audience.CHILDREN
        } else {
            Audience.ALL
        }
    )

    init {
        CoroutineScope(Dispatchers.IO).launch {
            estEnabled = userPreferences.internalGetBooleanValueForColumn("est_enabled")
        }
    }

    override fun onActive(fragment: Any) {
        val callback = fragment as BrandedFavoritesFragment
        this.callback = callback
        // Collectors run on Main, the same dispatcher loadData uses to replace items, so the list
        // is never changed from two threads.
        noFavoritesJob = CoroutineScope(Dispatchers.Main).launch {
            launch {
                repository.noFavorites.collect {
                    // Only a true emission clears the list, and a false one leaves it unchanged.
                    if (it) {
                        items.clear()
                        callback.onDataLoaded(items, estEnabled)
                    }
                }
            }

            launch {
                repository.artists.collect {
                    // A null value or a non-empty title list keeps the carousel, because
                    // null?.isEmpty() yields null, which is not equal to true.
                    if (it?.titles?.isEmpty() == true) {
                        items.removeAll { item -> item is DynamicViewType.ArtistCarousel }
                        callback.onDataLoaded(items, estEnabled)
                    }
                }
            }

            launch {
                repository.series.collect {
                    if (it?.titles?.isEmpty() == true) {
                        items.removeAll { item -> item is DynamicViewType.SeriesCarousel }
                        callback.onDataLoaded(items, estEnabled)
                    }
                }
            }

            launch {
                repository.kindsMap.collect {
                    // For each kind with no titles, the first FavoriteCarousel whose kind id
                    // matches is removed. If it is already gone, nothing is removed and the
                    // fragment is not notified again.
                    it.forEach { entry ->
                        if (entry.value.titles.isEmpty()) {
                            items.firstOrNull { item ->
                                item is DynamicViewType.FavoriteCarousel && item.kind.id == entry.value.kind?.id
                            }?.let {
                                items.remove(it)
                                callback.onDataLoaded(items, estEnabled)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onInactive() {
        // Clearing callback turns any result that loadData posts later into a no-op.
        noFavoritesJob?.cancel()
        callback = null
    }

    override fun loadData() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // With a blank token, the unauthenticated state is reported and the repository's
                // flows are not reset.
                if (Framework.instance.user.authToken.isBlank()) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onUnauthenticatedDataLoaded(false)
                    }
                    return@launch
                }

                // Reset repository data
                repository._artists.value = null
                repository._series.value = null
                // Clearing the flows before the new carousels are built lets their fresh values
                // drive the pruning collectors again.
                repository._kindsMap.value = emptyMap()

                // Kinds are fetched once and then reused from the repository. If both are null,
                // only the artist carousel, the series carousel and the footer are added.
                val kinds = repository.kinds ?: repository.fetchAndCacheEnabledKinds()

                businessAnalyticsService.run {
                    val loaded = ArrayList<Any>()
                    onFavoritesLoadStarted()

                    loaded.addArtistCarouselItem()
                    loaded.addSeriesCarouselItem()

                    kinds?.forEach { kind ->
                        loaded.addKindCarouselItem(kind)
                    }
                    // Ordinals are mapped over the carousels only, and the footer is appended
                    // afterwards so it is not passed in with them.
                    mapOrdinals(loaded)

                    loaded.add(Footer())

                    // The list is built off the main thread and swapped into items in one step on
                    // Main.
                    CoroutineScope(Dispatchers.Main).launch {
                        items.clear()
                        items.addAll(loaded)
                        callback?.onDataLoaded(items, estEnabled)
                    }
                }
            } catch (throwable: Throwable) {
                // Any throwable, whether from the kind fetch or from building the list, is
                // reported to the fragment with the same generic message.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError(defaultErrorMessage, estEnabled)
                }
            }
        }
    }

    private fun createAndSendTitleCarouselLoadAnalytic(
        titleListCarousel: DynamicViewType.TitleListCarousel,
        carouselTitlesData: CarouselTitlesData
    ) {
        try {
            // Carousel types other than these two are sent with an empty label.
            val carouselLabel = when (titleListCarousel) {
                is DynamicViewType.FavoriteCarousel -> titleListCarousel.label
                is DynamicViewType.SeriesCarousel -> titleListCarousel.label
                else -> ""
            }
            // A missing algorithm is sent as an empty string, and any exception thrown here is
            // swallowed so that analytics cannot break carousel loading.
            businessAnalyticsService.onFavoriteCarouselLoaded(
                CarouselAnalytic(
                    carouselId = titleListCarousel.carouselId,
                    carouselLabel,
                    ordinal = titleListCarousel.ordinal,
                    content = carouselTitlesData.titles,
                    algorithm = carouselTitlesData.algorithm ?: ""
                )
            )
        } catch (exception: Exception) {
            // Analytics failures are ignored.
        }
    }

    /**
     * The artist carousel sends its load event straight to the analytics service, while the series
     * and kind carousels go through createAndSendTitleCarouselLoadAnalytic.
     */
    private fun MutableList<Any>.addArtistCarouselItem() {
        add(
            DynamicViewType.ArtistCarousel(
                dataSource = repository::fetchAndCacheArtists,
                onLoadEvent = businessAnalyticsService::onFavoriteCarouselLoaded,
                onItemClickedEvent = ::onCarouselItemClicked,
                onSeeMoreClickedEvent = ::onCarouselSeeMoreClicked
            )
        )
    }

    private fun MutableList<Any>.addSeriesCarouselItem() {
        val label = contextDelegate.getString(R.string.series_label)
        add(
            DynamicViewType.SeriesCarousel(
                label = label,
                dataSource = repository::fetchAndCacheSeries,
                onLoadEvent = ::createAndSendTitleCarouselLoadAnalytic,
                onSeeMoreClickedEvent = {
                    onCarouselSeeMoreClicked(it)
                },
                onItemClickedEvent = ::onCarouselItemClicked
            )
        )
    }

    /**
     * See-more clicks for a kind report kind.plural as the carousel id, whereas the series
     * carousel forwards whatever id it is given.
     */
    private fun MutableList<Any>.addKindCarouselItem(kind: Kind) {
        val label = kind.plural
        add(
            DynamicViewType.FavoriteCarousel(
                label = label,
                kind = kind,
                dataSource = repository::getFavoriteTitlesForKind,
                onLoadEvent = ::createAndSendTitleCarouselLoadAnalytic,
                onItemClickedEvent = ::onCarouselItemClicked,
                onSeeMoreClickedEvent = {
                    onCarouselSeeMoreClicked(kind.plural)
                }
            )
        )
    }

    private fun onCarouselSeeMoreClicked(carouselId: String) {
        businessAnalyticsService.onFavoritesSeeMoreClicked(carouselId)
    }

    fun onCarouselItemClicked(itemId: String) {
        businessAnalyticsService.onFavoritesCarouselItemClicked(itemId)
    }

    /**
     * Declared last but used only after construction. It is changed by loadData's swap and by the
     * collectors' removals.
     */
    private val items = ArrayList<Any>()
}

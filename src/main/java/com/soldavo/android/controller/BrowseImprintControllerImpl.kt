/*
 * Loads an imprint's browse screen and reports its results to the attached fragment. initialize
 * reads the ids from the bundle and the kids-mode and EST flags from preferences, resolves the
 * imprint's title, then loads page 1; load fetches any later page. Each page fetches the imprint's
 * series, and page 1 also fetches its recent titles, in parallel on IO. After both finish, the
 * lists go to the fragment on the main thread, and analytics are logged for each non-empty list.
 * The ids, audience, flag and title set by initialize are reused by every later load.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.analytics.onBrowseImprintCarouselItemClicked
import com.soldavo.android.bean.Imprint
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.BrowseImprintFragment
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import com.soldavo.android.ui.fragment.BundleUtil.extractKindIdFromBundle
import com.soldavo.android.ui.fragment.BundleUtil.extractPublisherId

class BrowseImprintControllerImpl(private val webService: WebService) : BrowseImprintController {
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val framework = Framework.instance
    val businessAnalyticsWebService = framework.businessAnalyticsService
    /**
     * Page size for the series request, taken from device configuration.
     */
    private val pageSize = Framework.deviceConfiguration.infiniteScrollLimit
    /**
     * Created once per controller, so the recent-carousel load event and a later see-more tap
     * carry the same item id.
     */
    val recentSeeMoreItemId = businessAnalyticsWebService.createCarouselItemId()

    var callback: BrowseImprintFragment? = null
    private var kidsModeEnabled = false
    private var estEnabled = false
    /**
     * Set only in initialize; loadData reads it, so load must not run before initialize has set
     * it.
     */
    private lateinit var audience: Audience
    /**
     * The three ids default to -1 until initialize reads them.
     */
    private var kindId: Long = -1
    private var publisherId: Long = -1
    private var imprintId: Long = -1
    private var viewTitle: String = ""

    override fun onActive(callback: Any) {
        // Throws ClassCastException unless the callback is a BrowseImprintFragment.
        this.callback = callback as BrowseImprintFragment
    }

    override fun onInactive() {
        throw NullPointerException()
    }

    override fun initialize(bundle: Bundle?) {
        CoroutineScope(dispatcher).launch {
            try {
                kindId = extractKindIdFromBundle(bundle)
                publisherId = extractPublisherId(bundle)
                // Falls back to -1 when the bundle is null or has no imprint id.
                imprintId = bundle?.getLong("EXTRA_IMPRINT_ID", -1L) ?: -1L

                framework.userPreferencesDataStore.apply {
                    kidsModeEnabled = internalGetBooleanValueForColumn("kids_mode")
                    estEnabled = internalGetBooleanValueForColumn("est_enabled")
                }

                // Kids mode narrows the recent and series requests to the CHILDREN audience.
                audience = if (kidsModeEnabled) Audience.CHILDREN else Audience.ALL

                // fetchImprintName catches its own errors, so this step always yields a title.
                viewTitle = fetchImprintName()

                loadData(1)
            } catch (throwable: Throwable) {
                // An exception escaping these steps is reported to the fragment on the main thread
                // instead of loading data.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailure()
                }
            }
        }
    }

    override fun load(page: Int) {
        CoroutineScope(dispatcher).launch {
            try {
                loadData(page)
            } catch (throwable: Throwable) {
            }
        }
    }

    // The recent carousel's "more" link is logged as a see-more click on that carousel.
    fun onViewAllRecentTitlesLinkTapped() {
        CoroutineScope(dispatcher).launch {
            try {
                businessAnalyticsWebService.analyticsDataStore
                    ?.fetchCarouselItem(" browse_imprint_carousel_items", recentSeeMoreItemId)
                    ?.let { businessAnalyticsWebService.onCarouselSeeMoreClickEvent(it) }
            } catch (ignore: Throwable) {
            }
        }
    }

    // The presenter opens the title details itself; this only logs the carousel click.
    fun onTitleSelected(titleListItem: TitleListItem) {
        CoroutineScope(dispatcher).launch {
            businessAnalyticsWebService.onBrowseImprintCarouselItemClicked(titleListItem.carouselItemId)
        }
    }

    /**
     * Each fetch runs in its own async job and catches its own errors. A failed request therefore
     * leaves its list empty rather than cancelling the other fetch or the callback.
     */
    private suspend fun loadData(page: Int) {
        var recentsList: List<TitleListItem> = emptyList()
        var seriesList: List<SeriesListItem> = emptyList()

        val jobs = ArrayList<Deferred<Unit>>()

        // Only page 1 fetches recent titles; later pages send an empty recent list and add only
        // series.
        if (page == 1) {
            // only get recently viewed titles on the first page
            jobs.add(CoroutineScope(Dispatchers.IO).async {
                try {
                    val response = webService.getRecentPublisherImprintTitles(
                            kindId,
                            publisherId,
                            imprintId,
                            audience,
                            page)
                    // The response is assumed to be OkWithDataResponse; any other response type
                    // throws here and leaves the list empty.
                    @Suppress("UNCHECKED_CAST")
                    val titles = (response as OkWithDataResponse<List<TitleListItem>>).data
                    recentsList = titles
                } catch (throwable: Throwable) {
                }
            })
        }

        jobs.add(CoroutineScope(Dispatchers.IO).async {
            try {
                val response = webService.getPublisherImprintSeries(
                        imprintId,
                        kindId,
                        audience,
                        page,
                        pageSize)
                @Suppress("UNCHECKED_CAST")
                val series = (response as OkWithDataResponse<List<SeriesListItem>>).data
                seriesList = series
            } catch (throwable: Throwable) {
            }
        })

        // Waits for every job before reporting, so the fragment gets both lists in one call.
        jobs.forEach {
            try {
                it.await()
            } catch (throwable: Throwable) {
            }
        }

        // The fragment is called on the main thread; callback is read when this coroutine runs, so
        // a detached fragment gets nothing.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onResultsLoaded(
                    page = page,
                    estEnabled = estEnabled,
                    viewTitle = viewTitle,
                    kindId = kindId,
                    publisherId = publisherId,
                    imprintId = imprintId,
                    recent = recentsList,
                    series = seriesList)
        }

        // Carousel and grid events are logged only for lists that actually have items, after the
        // results are posted.
        if (recentsList.isNotEmpty()) {
            businessAnalyticsWebService.onBrowseImprintRecentCarouselViewed()
            businessAnalyticsWebService.onBrowseImprintRecentCarouselLoaded(
                    recentsList,
                    imprintId,
                    recentSeeMoreItemId)
        }
        if (seriesList.isNotEmpty()) {
            businessAnalyticsWebService.onImprintSeriesGridViewLoaded(imprintId, seriesList)
        }
    }

    private fun fetchImprintName(): String {
        return try {
            // The name is requested with Audience.ALL whatever the kids-mode setting.
            val response = webService.getImprint(imprintId, Audience.ALL)
            @Suppress("UNCHECKED_CAST")
            val imprint = (response as OkWithDataResponse<Imprint>).data
            // A null name throws here and falls through to the generic imprints label below.
            imprint.name!!
        } catch (throwable: Throwable) {
            Framework.getString(R.string.imprints_label)
        }
    }
}

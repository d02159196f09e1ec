/*
 * Shows a row of promos in a horizontal list built in code, with page snapping on some devices.
 * Each onBind cancels the previous coroutine and loads the MarqueeCarousel's data. The first load
 * with promos creates the adapter; later loads replace its items, and then the list is shown.
 * Promo clicks go to the constructor callback and, when the promo has an item id, also to the
 * bound carousel's click event.
 */
package com.soldavo.android.ui.recyclerview

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.bean.Kind
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.launchUICoroutine

import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import kotlinx.coroutines.Job
import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.ui.recyclerview.v2.presenter.PromoPresenter

class MarqueePromoDynamicView(
        context: Context,
        private val kind: Kind? = null,
        private val onPromoClicked: (Promo) -> Unit
) : DynamicView(context) {

    private val deviceConfiguration: DeviceConfiguration = Framework.deviceConfiguration

    private val recyclerView: RecyclerView

    private var job: Job? = null

    private var promoCarousel: DynamicViewType.MarqueeCarousel? = null

    init {
        // layout components
        recyclerView =  RecyclerView(context).apply {
            this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            setHasFixedSize(true)

            val gridItemDecoration: GridItemDecoration = GridItemDecoration(context, 8)
            addItemDecoration(gridItemDecoration)

            try {
                // Bottom padding grows by the card elevation dimen, and with clipToPadding off the
                // items may draw into that added strip.
                setPadding(paddingLeft, paddingTop, paddingRight,
                    paddingBottom + context.resources.getDimensionPixelSize(R.dimen.browse_card_elevation)
                )
                clipToPadding = false
            } catch (t: Throwable) { }
        }

        // Snapping a page at a time is attached only on smartphones or in portrait; otherwise the
        // list scrolls freely.
        if (deviceConfiguration.isSmartphone(false) || deviceConfiguration.isPortraitOrientation()) {
            PagerSnapHelper().attachToRecyclerView(recyclerView)
        }
    }

    override fun onBind(position: Int, item: DynamicViewType) {
        // Set synchronously, before the coroutine starts.
        positionTag = position
        job?.cancel()
        job = launchUICoroutine {
            onLoading(item)
            if (item is DynamicViewType.MarqueeCarousel) {
                // Assigned only after onLoading returns, and left unchanged for other item types.
                promoCarousel = item
            }
        }
    }

    /**
     * Loads the marquee's promos into the row. The adapter is built on the first load only; later
     * loads swap its items. The load event is sent once per data source.
     */
    private suspend fun onLoading(item: DynamicViewType) {
        if (item !is DynamicViewType.MarqueeCarousel) return
        // Non-marquee items, or data that is not CarouselTitlesData, return without touching the
        // views, so the row keeps whatever it showed before.
        val data = item.dataSource() as? CarouselTitlesData ?: return
        // Null promos are dropped, e.g. [a, null, b] yields two items.
        val titles = data.titles.filterNotNull()
        if (titles.isNotEmpty()) {
            val adapter = recyclerView.adapter as? ObjectAdapter
                ?: ObjectAdapter(context, ArrayList(), PromoPresenter(::onItemSelected, deviceConfiguration), null).also { recyclerView.adapter = it }
            adapter.setItems(titles)
            if (!data.hasLoaded) {
                item.onLoadEvent(CarouselAnalytic(carouselId = item.carouselId, ordinal = item.ordinal, content = titles, kind = kind))
                data.hasLoaded = true
            }
        } else {
            (recyclerView.adapter as? ObjectAdapter)?.setItems(titles)
        }
        // Reached for empty data too: the row then shows the list, emptied if an adapter already
        // existed and empty otherwise.
        removeAllViews()
        addView(recyclerView)
    }

    fun onItemSelected(promo: Promo) {
        onPromoClicked(promo)
        // A promo without a carouselItemId still reaches onPromoClicked but sends no click event.
        promo.carouselItemId?.let { promoCarousel?.onItemClickedEvent?.invoke(it) }
    }
}

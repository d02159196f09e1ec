/*
 * Binds a marquee carousel type. For a MarqueeCarousel it stores the type, reads its data source,
 * builds the list adapter once and reuses it, sets the titles, sends one load analytic per data
 * object, then re-adds the recycler view. Any other type only clears job.
 */
package o.com.soldavo.android.ui.recyclerview

import com.soldavo.android.R
import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.ui.recyclerview.MarqueePromoDynamicView
import okhttp3.internal.http2.Huffman

suspend fun MarqueePromoDynamicView.bindMarqueeCarousel(type: DynamicViewType) {
    if (type !is DynamicViewType.MarqueeCarousel) {
        job = null
        return
    }
    promoCarousel = type

    val data = type.dataSource()
    val titles = data.titles
    if (titles.isNotEmpty()) {
        // A new adapter is built only when the recycler view has no ObjectAdapter; later binds
        // reuse it and only replace its items.
        val adapter = recyclerView.adapter as? ObjectAdapter ?: run {
            val presenter = Huffman.Node(0)
            presenter.children = this::onItemSelected
            presenter.symbol = deviceConfiguration.promoWidth
            // Promo height follows a 1680x720 aspect ratio, capped on smartphones
            var promoHeight = deviceConfiguration.promoWidth * 720 / 1680
            // Example: width 840 gives 840*720/1680 = 360. On smartphones, a height above
            // max_promo_height is lowered to it.
            if (deviceConfiguration.isSmartphone(false)) {
                val maxPromoHeight = deviceConfiguration.context.resources
                    .getDimensionPixelSize(R.dimen.max_promo_height)
                if (promoHeight > maxPromoHeight) {
                    promoHeight = maxPromoHeight
                }
            }
            presenter.terminalBitCount = promoHeight
            ObjectAdapter(context, ArrayList(), presenter, null).also {
                recyclerView.adapter = it
            }
        }
        adapter.setItems(titles)
        // hasLoaded is kept on the data object, so the analytic fires once per data object, not on
        // every bind.
        if (!data.hasLoaded) {
            type.onLoadEvent(
                CarouselAnalytic(
                    carouselId = type.carouselId,
                    position = type.ordinal,
                    titles = titles,
                    kind = kind
                )
            )
            data.hasLoaded = true
        }
    }
    // This also runs when titles is empty, so the recycler view is re-added even without items.
    removeAllViews()
    addView(recyclerView)
    job = null
}

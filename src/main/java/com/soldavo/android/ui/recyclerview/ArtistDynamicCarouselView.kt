/*
 * Shows one horizontal carousel of artists that starts out showing a placeholder row. The inflated
 * carousel layout, with its header label and "more" button, is built in init but is not attached
 * there. onBind cancels the previous job and starts bindArtistCarousel in a UI coroutine. The
 * "more" and item handlers act only once artistListCarousel is set: each one fires the carousel's
 * analytics callback first, then pushes a fragment through fragmentHost.
 */
package com.soldavo.android.ui.recyclerview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.ui.fragment.BrowseFavoriteItemsFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.DynamicViewType.ArtistCarousel
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import kotlinx.coroutines.Job

@SuppressLint("ViewConstructor")
class ArtistDynamicCarouselView(
        context: Context,
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        private val fragmentHost: FragmentHost
) : DynamicView(context) {

    val view: View
    val recyclerView: RecyclerView
    private var label: TextView? = null
    private val more: View
    private var placeholderView: View

    /**
     * Device thumbnail width minus twice the column gap, used as both the width and the height of
     * each placeholder thumbnail; for example, 200 px minus 2 × 8 px gives 184 px.
     */
    val thumbnailWidthHeight: Int =
            Framework.deviceConfiguration.let { deviceConfiguration ->
                deviceConfiguration.getThumbnailWidth() - (deviceConfiguration.context.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width) * 2)
            }

    var artistListCarousel: ArtistCarousel? = null

    /**
     * Holds the coroutine of the latest bind so that the next bind can cancel it.
     */
    var job: Job? = null

    init {
        view = layoutInflater.inflate(R.layout.header_horizontal_carousel_list_item, parent, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(GridItemDecoration(context, 8))

        /* More Button */
        more = view.findViewById(R.id.more)
        // The lambda's view parameter shadows the property of the same name.
        more.setOnClickListener { view -> onMoreClicked(view) }

        /* Config Label */
        label = view.findViewById(R.id.header)
        label?.setText(R.string.favorite_authors_and_artists_label)

        // Inflated against parent only to get its layout params; attachToRoot is false, so the
        // placeholder becomes a child only through addView below.
        placeholderView = layoutInflater.inflate(R.layout.placeholder_carousel, parent, false)
        val container = placeholderView.findViewById<LinearLayout>(R.id.placeholder_content_container)!!
        Util.addPlaceholderThumbnails(
                context,
                container,
                thumbnailWidthHeight,
                thumbnailWidthHeight
        )
        addView(placeholderView)
    }

    override fun onBind(pos: Int, item: DynamicViewType) {
        // Cancelling first stops a recycled row from finishing an older item's bind after a newer
        // one has started.
        job?.cancel()

        job = launchUICoroutine { bindArtistCarousel(item) }
    }

    fun onLoaded(item: DynamicViewType, titles: CarouselTitlesData) {
        // Throws ClassCastException if this view is bound to any other DynamicViewType.
        val carousel = item as ArtistCarousel
        // The analytics record takes the header text as shown now, the carousel's ordinal and the
        // loaded titles.
        val analyticCarousel = CarouselAnalytic(
                carousel.carouselId,
                label?.text.toString(),
                carousel.ordinal,
                titles.titles,
                ""
        )
        carousel.onLoadEvent.invoke(analyticCarousel)
    }

    private fun onMoreClicked(view: View) {
        // Does nothing while no carousel is bound; otherwise it reports the see-more click before
        // opening the favourites browser.
        artistListCarousel?.let { carousel ->
            carousel.onSeeMoreClickedEvent.invoke(carousel.carouselId)
            val fragment = BrowseFavoriteItemsFragment()
            // The keys are plain strings, so they must match what BrowseFavoriteItemsFragment
            // reads, and ARTIST must stay Serializable.
            fragment.arguments = Bundle().apply {
                putInt("EXTRA_TOOL_BAR_TITLE_ID", R.string.browse_favorite_artists_label)
                putSerializable("EXTRA_FAVORITE_ITEM_TYPE", FavoriteItemType.ARTIST)
            }
            fragmentHost.addFragment(fragment)
        }
    }

    fun onItemSelected(it: ArtistSummary) {
        // Reports the item's carouselItemId for analytics, then opens the detail screen by the
        // artist's id.
        artistListCarousel?.let { carousel ->
            carousel.onItemClickedEvent.invoke(it.carouselItemId)
            fragmentHost.addFragment(FragmentFactory.newArtistDetailFragment(it.id))
        }
    }
}

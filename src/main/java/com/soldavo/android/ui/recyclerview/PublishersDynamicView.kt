/*
 * Shows a horizontal carousel of publishers under a fixed heading, with a more button that opens a
 * browse-all screen. Construction inflates the row and a placeholder strip of square thumbnails
 * and shows the placeholder. Each onBind cancels the previous coroutine and shows the placeholder.
 * It then loads the carousel's data for its kind id, builds a new adapter for the Publisher
 * entries, reports a load event and swaps the real row in. The bound carousel is kept in a field
 * for click analytics and in the more button's tag for its click handler.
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
import com.soldavo.android.bean.Publisher
import com.soldavo.android.ui.fragment.BrowseAllPublishersFragment
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.util.setAccessibilityRoleButton

import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.PublisherPresenter
import kotlinx.coroutines.Job

@SuppressLint("ViewConstructor")
class PublishersDynamicView(
        context: Context,
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        private val fragmentHost: FragmentHost
) : DynamicView(context) {

    /**
     * Square thumbnail edge: the device thumbnail width minus two column gaps. For example, a
     * width of 200 px and a gap of 8 px give 184 px.
     */
    val thumbnailWidthHeight = Framework.deviceConfiguration.let { deviceConfiguration ->
        deviceConfiguration.getThumbnailWidth() -
                deviceConfiguration.context.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width) * 2
    }

    private val view: View = layoutInflater.inflate(R.layout.header_horizontal_carousel_list_item, parent, false)

    private val recyclerView: RecyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        setHasFixedSize(true)
        addItemDecoration(GridItemDecoration(context, 8))
    }

    private val more: View = view.findViewById<View>(R.id.more).apply {
        setOnClickListener { onMoreClicked(it) }
        contentDescription = context.getString(R.string.view_more_publishers)
        setAccessibilityRoleButton(null)
    }

    /**
     * Coroutine of the latest bind; cancelled by the next bind so a stale load cannot fill a
     * recycled row.
     */
    private var job: Job? = null

    private var placeholderView: View

    private var publisherCarousel: DynamicViewType.PublishersCarousel? = null

    init {
        view.findViewById<TextView>(R.id.header)?.apply {
            setText(R.string.publishers_label)
            setAccessibilityHeadingRole()
        }

        // add placeholder so we initially show loading state
        placeholderView = layoutInflater.inflate(R.layout.placeholder_carousel, parent, false)
        val placeholdersContainer = placeholderView.findViewById<LinearLayout>(R.id.placeholder_content_container)
        // The same size is used for width and height, matching the size later given to
        // PublisherPresenter.
        Util.addPlaceholderThumbnails(
                context,
                placeholdersContainer,
                thumbnailWidthHeight,
                thumbnailWidthHeight)
        addView(placeholderView)
    }

    override fun onBind(position: Int, item: DynamicViewType) {
        job?.cancel()
        job = launchUICoroutine {
            // Shows the placeholder before the type check, so a non-publisher item leaves only the
            // placeholder visible.
            onLoading(item)
            if (item is DynamicViewType.PublishersCarousel) {
                publisherCarousel = item
                // Parity of the position as a string, e.g. position 3 gives "1".
                recyclerView.setTag(R.id.even_odd_tag, (position % 2).toString())
                more.tag = item
            } else {
                return@launchUICoroutine
            }

            @Suppress("UNCHECKED_CAST")
            val publishers = ArrayList<Any>(item.dataSource(item.kind.id).titles.filterIsInstance<Publisher>())
                // A new adapter and presenter are built on every bind; the presenter receives
                // fragmentHost, the kind id, the thumbnail size and the click callback.
                recyclerView.adapter = ObjectAdapter(context, publishers, PublisherPresenter(fragmentHost, item.kind.id, thumbnailWidthHeight, ::onItemSelected), null)
                onLoaded(item, publishers)
            removeAllViews()
            addView(view)
        }
    }

    /**
     * Puts the placeholder back while this row's publishers load.
     */
    private fun onLoading(item: DynamicViewType) {
        removeAllViews()
        addView(placeholderView)
    }

    /**
     * Callback for when the user selects an item in the carousel.
     */
    fun onItemSelected(publisher: Publisher) {
        // Only reports the click to the bound carousel; this method does no navigation.
        this.publisherCarousel?.onItemClickedEvent?.invoke(publisher.carouselItemId)
    }

    /**
     * Called only from onBind after the PublishersCarousel check, which is what lets the cast
     * succeed.
     */
    private fun onLoaded(type: DynamicViewType?, list: List<*>) {
        (type as DynamicViewType.PublishersCarousel).onLoadEvent(CarouselAnalytic(type.carouselId, type.label, type.ordinal, list, "", type.kind))
    }

    private fun onMoreClicked(more: View) {
        // Returns without navigating if no tag was set or the tag holds another type.
        val publisherCarousel = more.tag as? DynamicViewType.PublishersCarousel ?: return
        publisherCarousel.onSeeMoreClickedEvent.invoke(publisherCarousel.carouselId)
        val kindId = publisherCarousel.kind.id
        val fragment = BrowseAllPublishersFragment()
        val bundle = Bundle()
        // The browse-all screen receives only the kind id, as a long.
        bundle.putLong("EXTRA_KIND_ID", kindId)
        fragment.arguments = bundle
        fragmentHost.addFragment(fragment)
    }
}

/*
 * Binds a publishers carousel into this view, skipping other view types. It fetches the carousel
 * data for the kind's id and collapses the view when there are no titles. Otherwise it creates an
 * ObjectAdapter or refreshes the existing one, calls onLoaded on the first load, and reattaches
 * the content at wrap-content height.
 */
package o.com.soldavo.android.ui.recyclerview

import android.view.ViewGroup
import com.soldavo.android.ui.recyclerview.PublishersDynamicView
import o.com.soldavo.android.ui.recyclerview.v2.presenter.PublisherPresenter

suspend fun PublishersDynamicView.bindPublishersCarousel(
    type: DynamicViewType,
    position: Int
) {
    if (type !is DynamicViewType.PublishersCarousel) {
        job = null
        return
    }
    publisherCarousel = type

    more.tag = type
    val carousel = type.dataSource(type.kind.id)
    setPositionTag(position)
    // With no titles the view collapses to zero height.
    if (carousel.titles.isEmpty()) {
        removeAllViews()
        layoutParams.height = 0
        return
    }

    val adapter: Any? = recyclerView.adapter
    // A new presenter is built on every bind, but only a newly created adapter uses it; an
    // existing ObjectAdapter keeps its presenter and only gets new titles.
    val publisherPresenter = PublisherPresenter(fragmentHost, type.kind.id, thumbnailWidthHeight, this::onItemSelected)
    val titles = carousel.titles
    if (adapter !is ObjectAdapter) {
        recyclerView.adapter = ObjectAdapter(
            context,
            titles.toMutableList<Any>() as ArrayList<Any>,
            publisherPresenter,
            null
        )
    } else {
        adapter.setItems(titles)
    }

    // hasLoaded is set before onLoaded, so onLoaded runs only once per carousel data source across
    // rebinds.
    if (!carousel.hasLoaded) {
        carousel.hasLoaded = true
        onLoaded(type, titles)
    }
    // Restores the height after an earlier empty bind set it to zero.
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    removeAllViews()
    addView(view)
    job = null
}

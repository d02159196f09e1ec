/*
 * Binds a genre carousel row: it ignores other item types, collapses the row when its data source
 * has no titles, and otherwise fills the adapter, calls onLoaded once per data source and shows
 * the carousel view.
 */
package com.soldavo.android.ui.recyclerview

import android.view.View
import android.view.ViewGroup
import com.soldavo.android.ui.recyclerview.GenreDynamicView

internal suspend fun GenreDynamicView.onBind(item: DynamicViewType, position: Int) {
    if (item !is DynamicViewType.GenreCarousel) return

    genreCarousel = item
    more.tag = item
    more.visibility = if (item.onSeeMoreClickedEvent == null) View.GONE else View.VISIBLE
    setPositionTag(position)
    val dataSource = item.dataSource()
    if (dataSource.titles.isEmpty()) {
        removeAllViews()
        // Zero height hides the empty row. A later bind that has titles restores WRAP_CONTENT
        // below.
        layoutParams.height = 0
        return
    }

    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    val titles = dataSource.titles
    setupAdapter(titles)
    // The hasLoaded flag is on the data source, so rebinding the same carousel does not repeat
    // onLoaded.
    if (!dataSource.hasLoaded) {
        dataSource.hasLoaded = true
        onLoaded(item, titles)
    }

    removeAllViews()
    addView(view)

    job = null
}

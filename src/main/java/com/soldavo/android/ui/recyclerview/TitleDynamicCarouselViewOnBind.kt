/*
 * Fetches the titles for one carousel item through that item's data source and stores them on the
 * view, then fills the carousel with the item's label and its non-null titles, or hides it when
 * the list is empty.
 */
package com.soldavo.android.ui.recyclerview

import com.soldavo.android.ui.recyclerview.TitleDynamicCarouselView
import com.soldavo.android.bean.CarouselTitlesData

suspend fun TitleDynamicCarouselView.onBindTitles(item: DynamicViewType) {
    var label = ""
    val titlesData = when (item) {
        is DynamicViewType.TitleCarousel -> {
            label = item.label
            item.dataSource.invoke()
        }
        is DynamicViewType.SeriesCarousel -> {
            label = item.label
            item.dataSource.invoke()
        }
        is DynamicViewType.FavoriteCarousel -> {
            label = item.label
            item.dataSource.invoke(item.kind)
        }
        else -> null
    }
    // A null result or one of another type leaves titlesData null, so the view is neither filled
    // nor hidden.
    this.titlesData = titlesData as? CarouselTitlesData

    if (this.titlesData != null) {
        if (this.titlesData!!.titles.isNotEmpty()) {
            populateUI(label, this.titlesData!!.titles.filterNotNull(), this.titlesData!!.kind)
        } else {
            hide()
        }
    }
    job = null
}

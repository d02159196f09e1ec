/*
 * Binds a CollectionCarousel type by loading the collection's titles, then showing them under its
 * label or hiding the view when empty.
 */
package com.soldavo.android.ui.recyclerview

import com.soldavo.android.ui.recyclerview.CollectionDynamicCarouselView

internal suspend fun CollectionDynamicCarouselView.bindCollectionCarousel(type: DynamicViewType) {
    if (type is DynamicViewType.CollectionCarousel) {
        titlesData = type.dataSource.invoke(type.collection)
        // A null result leaves the view unchanged.
        titlesData?.let {
            if (it.titles.isNotEmpty()) {
                populateUI(type.collection.label, it.titles.filterNotNull(), it.kind)
            } else {
                hide()
            }
        }
    }
    job = null
}

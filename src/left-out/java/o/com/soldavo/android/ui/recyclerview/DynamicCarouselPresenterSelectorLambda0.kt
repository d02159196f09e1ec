/*
 * Adapts a DynamicTitleCarouselView into per-item-type callbacks that report a selection by
 * forwarding the item's carouselItemId to the view's onItemSelected.
 */
package o.com.soldavo.android.ui.recyclerview

import com.soldavo.android.ui.recyclerview.DynamicTitleCarouselView
import o.com.soldavo.android.bean.v4.SeriesListItem
import o.com.soldavo.android.bean.v4.TitleListItem

/**
 * Item selection callbacks of the dynamic carousel presenters
 */
internal class DynamicCarouselPresenterSelector(
    view: DynamicTitleCarouselView
) {

    val onTitleSelected: (TitleListItem) -> Unit = {
        view.onItemSelected(it.carouselItemId)
    }

    val onSeriesSelected: (SeriesListItem) -> Unit = {
        view.onItemSelected(it.carouselItemId)
    }

    /**
     * Identical to onTitleSelected; only the property name differs.
     */
    val onAlternateTitleSelected: (TitleListItem) -> Unit = {
        view.onItemSelected(it.carouselItemId)
    }
}

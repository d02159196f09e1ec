/*
 * Describes a carousel's load result: an error, loading, or loaded items with an integer title and
 * a kind name.
 */
package o.com.soldavo.android.compose.tv.common.components.carousel

import o.com.soldavo.android.compose.tv.common.components.titleListItem.TitleListItemModel

sealed class CarouselState {
    class Error : CarouselState()
    class Loaded (
        val carouselTitle: Int,
        val kindName: String,
        val titles: ArrayList<TitleListItemModel>
    ) : CarouselState() {
        /**
         * Used when no kind applies; kindName is then an empty string.
         */
        constructor(
            carouselTitle: Int,
            titles: ArrayList<TitleListItemModel>
        ) : this(carouselTitle, "", titles)
    }
    data object Loading : CarouselState()
}

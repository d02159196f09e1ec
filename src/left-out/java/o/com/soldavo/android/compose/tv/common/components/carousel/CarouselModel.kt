/*
 * Names the carousel rows a screen can show; only Popular carries data, a kind id and name.
 */
package o.com.soldavo.android.compose.tv.common.components.carousel

sealed interface CarouselModel {
    data object Featured : CarouselModel
    data object RecentlyBorrowed : CarouselModel
    data object Recommended : CarouselModel
    data object Trending : CarouselModel
    data class Popular(
        val kindId: Long,
        val kindName: String
    ) : CarouselModel
}

/*
 * Models a carousel as either Loading or Loaded, where Loaded carries its model, a nullable title
 * list, an Int title and a kind name.
 */
package com.soldavo.android.compose.tv.common.components.carousel

sealed class CarouselState {
    data object Loading : CarouselState() {
        override fun toString(): String {
            return "Loading"
        }
    }

    class Loaded(
        val model: CarouselModel,
        val titles: ArrayList<*>?,
        val carouselTitle: Int,
        val kindName: String,
    ) : CarouselState()
}

/*
 * Lists the carousel kinds as a sealed interface, so a when over them can be exhaustive. Three
 * objects override toString with their bare names.
 */
package com.soldavo.android.compose.tv.common.components.carousel

import com.soldavo.android.bean.Kind

sealed interface CarouselModel {
    data object Featured : CarouselModel

    data object Trending : CarouselModel {
        override fun toString(): String {
            return "Trending"
        }
    }

    data object Recommended : CarouselModel {
        override fun toString(): String {
            return "Recommended"
        }
    }

    data object RecentlyBorrowed : CarouselModel {
        override fun toString(): String {
            return "RecentlyBorrowed"
        }
    }

    /**
     * Because kind is a var, changing it also changes this instance's equals and hashCode.
     */
    data class Popular(var kind: Kind) : CarouselModel
}

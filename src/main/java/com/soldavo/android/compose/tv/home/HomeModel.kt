/*
 * Immutable home screen data: an auth error flag, the promo carousel state and an untyped carousel
 * map.
 */
package com.soldavo.android.compose.tv.home

import com.soldavo.android.compose.tv.common.components.promoCarousel.PromoCarouselState

data class HomeModel(
    val authError: Boolean,
    val promoCarousel: PromoCarouselState,
    val carouselMap: Map<*, *>
)

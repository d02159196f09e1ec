package com.soldavo.android.compose.tv.common.components.promoCarousel

import androidx.compose.foundation.pager.PagerState

import com.soldavo.android.compose.tv.common.components.promo.PromoModel

import kotlinx.coroutines.delay

// Advances the carousel to the next page every 3 seconds, wrapping around at the end.
suspend fun autoScroll(pagerState: PagerState, promoList: List<PromoModel>) {
    delay(3000)
    while (true) {
        // Needs a non-empty list, since size 0 makes the modulo throw ArithmeticException. With 4
        // promos, page 3 wraps to 0.
        val nextPage = (pagerState.currentPage + 1) % promoList.size
        pagerState.animateScrollToPage(
            page = nextPage
        )
        delay(3000)
    }
}

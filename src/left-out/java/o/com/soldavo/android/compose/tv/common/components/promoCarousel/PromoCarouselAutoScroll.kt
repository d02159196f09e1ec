/*
 * Advances a promo pager every three seconds, wrapping past the last page, until its coroutine is
 * cancelled.
 */
package o.com.soldavo.android.compose.tv.common.components.promoCarousel

import androidx.compose.foundation.pager.DefaultPagerState
import o.com.soldavo.android.compose.tv.common.components.promo.PromoModel
import kotlinx.coroutines.delay

suspend fun autoScrollPromos(pagerState: DefaultPagerState, promoList: ArrayList<PromoModel>) {
    // This will run forever
    delay(3000)
    while (true) {
        // With 3 promos, page 2 wraps to page 0.
        val nextPage = ((pagerState.currentPage) + 1) % (promoList.size)
        pagerState.animateScrollToPage(nextPage)
        delay(3000)
    }
}

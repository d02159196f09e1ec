/*
 * Pager page callback that shows the promo at the requested page index as a loaded promo view,
 * sharing one navigation action across all pages.
 */
package o.com.soldavo.android.compose.tv.common.components.promoCarousel

import androidx.compose.runtime.Composer
import androidx.compose.foundation.pager.PagerScopeImpl
import o.com.soldavo.android.compose.tv.common.components.promo.PromoModel
import o.com.soldavo.android.compose.tv.common.components.promo.PromoState
import okhttp3.Handshake

class PromoCarouselViewKtLoadedView5(private val onNavigate:()->Unit, private val promoList: ArrayList<PromoModel>): Function4<PagerScopeImpl,Int, Composer,Int,Unit> {
    override fun invoke(pager: PagerScopeImpl, index: Int, composer: Composer, p3: Int) {
        // index must be within promoList; 0 is passed as the changed flags.
        Handshake.Companion.PromoView(onNavigate,PromoState.Loaded((promoList[index])),composer,0)
    }
}

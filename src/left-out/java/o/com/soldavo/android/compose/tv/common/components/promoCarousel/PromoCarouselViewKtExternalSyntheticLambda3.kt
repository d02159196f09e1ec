/*
 * Recomposition callback that redraws the loaded promo carousel with its captured list and
 * navigation action, using the composer it is given.
 */
package o.com.soldavo.android.compose.tv.common.components.promoCarousel

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import o.com.soldavo.android.compose.tv.common.components.promo.PromoModel
import okhttp3.Headers

class PromoCarouselViewKtExternalSyntheticLambda3(private val promoList: ArrayList<PromoModel>, private val onNavigate:()->Unit, private val changed:Int, private val classId: Int):Function2<Composer,Int,Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Both branches make the same call, so classId does not change the outcome.
        when(classId){
            0 ->{
                // Sets the low bit of the captured flags before updating them.
                val ChangedFlags = Updater.updateChangedFlags(changed or 1)
                Headers.Companion.LoadedView(promoList,onNavigate, p1, ChangedFlags)
            }
            else ->{
                val ChangedFlags = Updater.updateChangedFlags(changed or 1)
                Headers.Companion.LoadedView(promoList,onNavigate, p1, ChangedFlags)
            }
        }
    }
}

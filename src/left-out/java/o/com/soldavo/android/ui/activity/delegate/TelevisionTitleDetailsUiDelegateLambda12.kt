/*
 * Click listener that forwards a click to TelevisionTitleDetailsUiDelegate. classId picks a static
 * helper, and the helper receives the delegate and the clicked view.
 */
package o.com.soldavo.android.ui.activity.delegate

import android.view.View
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate

class TelevisionTitleDetailsUiDelegateLambda12(
    val delegate: TelevisionTitleDetailsUiDelegate,
    val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Ids 0 to 3 map to helpers. Every other id calls share() on the delegate and ignores the
        // clicked view.
        when (classId) {
            0 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$yA92yJkQuqytViI_3ga6hPGQAD8`(delegate, view)
            1 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$buEIa5ryuIuKu7t0urxqg_njcpA`(delegate, view)
            2 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$uKmJHawotMEuamLZeQZ1a4yPICo`(delegate, view)
            3 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$Ou0QZd8wY31ryG_LSCgnUVwZZW0`(delegate, view)
            else -> delegate.share()
        }
    }
}

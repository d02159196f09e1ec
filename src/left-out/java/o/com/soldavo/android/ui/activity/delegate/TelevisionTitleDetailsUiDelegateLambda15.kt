/*
 * Click listener tied to one delegate and one Content. On click it calls one of nine static
 * helpers on TelevisionTitleDetailsUiDelegate, chosen by classId, and passes the delegate, the
 * content and the clicked view. The content is fixed at construction, so an instance always acts
 * on the same Content; a different item needs a new listener.
 */
package o.com.soldavo.android.ui.activity.delegate

import android.view.View
import com.soldavo.android.bean.Content
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate

class TelevisionTitleDetailsUiDelegateLambda15(
    val delegate: TelevisionTitleDetailsUiDelegate,
    val content: Content,
    val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Ids 0 to 7 each pick their own helper. Any id outside that range, such as 8 or -1,
        // reaches the ninth helper.
        when (classId) {
            0 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$o5Y2L7Ae_LMSxhBwutYFxHzHobk`(delegate, content, view)
            1 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$zssrQ_f7sVfrRYu8vCz47rlC_xM`(delegate, content, view)
            2 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$_0keNnY68ApnTH2Rq8V1Pg5MNOQ`(delegate, content, view)
            3 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$2Izjldtg3LE90GeLRT_fLl2HdHw`(delegate, content, view)
            4 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$2jjw3Qa94XdmFzYsQiFucfnlHQw`(delegate, content, view)
            5 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$WPpfiFUBP0tEaP_WwaNZPffv5pc`(delegate, content, view)
            6 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$csFOy4FCrcBGzkdEJvniPOd2B3o`(delegate, content, view)
            7 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$BXQpiI3dJeKAvaI3ppezqmxYgrE`(delegate, content, view)
            else -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$dLryOLrNrznoy_2_E8diyvLAVU4`(delegate, content, view)
        }
    }
}

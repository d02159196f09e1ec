/*
 * Routes clicks to one of nine static AudiobookPlayerActivity handlers, chosen by the classId
 * fixed at construction. The activity and the clicked view are passed through unchanged.
 */
package com.soldavo.android.ui.activity

import android.view.View

class AudiobookPlayerActivityLambda6(
    private val activity: AudiobookPlayerActivity,
    private val classId: Int
) : View.OnClickListener {
    /**
     * Ids 0 to 7 each have their own handler. Any other id, such as 8, 12 or -1, falls to the last
     * handler rather than failing.
     */
    override fun onClick(view: View?): Unit = when (classId) {
        0 -> AudiobookPlayerActivity.`$r8$lambda$F6_5WWMF0Cim9Yy__1K1bKK_jAQ`(activity, view)
        1 -> AudiobookPlayerActivity.`$r8$lambda$tdm1gcbeSeQr4qdTHf_r4jWlbW0`(activity, view)
        2 -> AudiobookPlayerActivity.`$r8$lambda$OShCXH0EGaXLa_4D_CQNVRnT99E`(activity, view)
        3 -> AudiobookPlayerActivity.`$r8$lambda$QttAOJ9VBIPC6SX8K15kaFlVVLQ`(activity, view)
        4 -> AudiobookPlayerActivity.`$r8$lambda$ZgXNgRFyIMNwgG_0_5iLdpGKLpw`(activity, view)
        5 -> AudiobookPlayerActivity.`$r8$lambda$jDco9nO2KmnF9x0QVm5NvTbXeMg`(activity, view)
        6 -> AudiobookPlayerActivity.`$r8$lambda$P1gV1b9eqw7PBos_pY60Z_Vxzkg`(activity, view)
        7 -> AudiobookPlayerActivity.`$r8$lambda$40zdCF4t3CERR7h5n_DCNAxuq48`(activity, view)
        else -> AudiobookPlayerActivity.`$r8$lambda$vaTTfgP_ZI2VX4IZOMVPom82o0o`(activity, view)
    }
}

/*
 * Routes a single no-argument call to one of the delegate's static callbacks and returns that
 * callback's result as Any?. Which callback runs depends only on classId, which is fixed at
 * construction. Because the class implements Function0, one instance can be passed wherever a
 * no-argument Kotlin function is expected.
 */
package o.com.soldavo.android.ui.activity.delegate

import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate
import kotlin.jvm.functions.Function0

/**
 * Wraps one of nineteen zero-argument callbacks on the delegate, chosen by classId, so a single
 * class can stand in for each of them.
 */
class TelevisionTitleDetailsUiDelegateLambda0(
    val delegate: TelevisionTitleDetailsUiDelegate,
    val classId: Int
) : Function0<Any?> {
    /**
     * Each invocation calls the chosen callback again and returns its result unchanged, with
     * nothing cached. Because classId is a val, every call on one instance reaches the same
     * callback.
     */
    override fun invoke(): Any? {
        // Ids 0 through 17 each select their own callback. Any other value, including a negative
        // one, runs the last callback instead of failing.
        return when (classId) {
            // Every branch passes the stored delegate as the only argument and reads no other
            // state.
            0 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$aMsk9xWn4_gBZp315XfQoeDu80Q`(delegate)
            1 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$J4GahYB1KlHVPTIQbt7yRlktcms`(delegate)
            2 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$AuQr19u5TqiEvXCMIr3_CdhiU58`(delegate)
            3 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$7ocV_6WQF_M3KzhXG5Ow3VvJN5I`(delegate)
            4 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$XvDK_QbMZNjLstdkjUxHR4Yu2K4`(delegate)
            5 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$GlKElS0OJfRED4csBGnqQt5YRc8`(delegate)
            6 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$bX8amLDJcO0VLgrPOo8THqmGXvA`(delegate)
            7 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$Ep8yg4xraFBulyEHItsZm2TIfIA`(delegate)
            8 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$_6783hW8p_2WXejhLYBUeAtpMqk`(delegate)
            9 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$Tx6jFaBVt2WFBFqd1IUl2fT8Asg`(delegate)
            10 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$O6D_dHVf1xJ1NEFD4RI9rVevFK8`(delegate)
            11 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$wt_vK1Y_weKI5ynffmgzXHn6rI0`(delegate)
            12 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$62Z4yTofr6vCibgM7VVW2Ul1OaU`(delegate)
            13 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$QXWo9O0Crpz1zwllQ1tKFKZyilc`(delegate)
            14 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$YXeuqrlq3rkxnhbLe80W0xf7LnI`(delegate)
            15 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$GDrxFwVdBWtTXbnrz9ws2vgkAHg`(delegate)
            16 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$tehTVV9JOC_6I775VcWk6XvxA4A`(delegate)
            // 17 is the highest explicit id, so for example 18 or -1 reaches the else branch
            // below.
            17 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$jH8SIALlAAVsOFUoMv3iyenW650`(delegate)
            else -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$YjCNfdcxvEVj2MBLOzdme5fCcow`(delegate)
        }
    }
}

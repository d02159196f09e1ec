/*
 * Packages a TelevisionTitleDetailsUiDelegate and one Content as a no-argument function, so the
 * pair can be handed to code that expects a Function0. invoke chooses one of five static helpers
 * on TelevisionTitleDetailsUiDelegate by classId and returns that helper's result unchanged.
 */
package o.com.soldavo.android.ui.activity.delegate

import com.soldavo.android.bean.Content
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate
import kotlin.jvm.functions.Function0

class TelevisionTitleDetailsUiDelegateLambda1(
    val delegate: TelevisionTitleDetailsUiDelegate,
    val content: Content,
    val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        // classId values 0 to 3 each select a fixed helper. Any other value, such as 4 or -1,
        // falls through to the last helper.
        return when (classId) {
            0 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$eFPKLKayr4NaZI_91k4mr6wdeHw`(delegate, content)
            1 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$GsEMstQLwAwi4pv7bviQ4Bk74Ok`(delegate, content)
            2 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$L4NPud53lhB_wj0_Y79ybrZv2n0`(delegate, content)
            3 -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$CF2GGfxfahl8E8YtWQJcmX2MgBo`(delegate, content)
            else -> TelevisionTitleDetailsUiDelegate.`$r8$lambda$bZZZJNh0Tz_MwNDtu6iZWvErBks`(delegate, content)
        }
    }
}

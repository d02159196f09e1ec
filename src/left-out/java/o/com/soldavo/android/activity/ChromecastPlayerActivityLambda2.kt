/*
 * Wraps one of three ChromecastPlayerActivity static handlers for a web content item as a
 * no-argument function. classId picks the handler: 0 selects, 1 opens, and any other value reaches
 * the dismissal handler.
 */
package o.com.soldavo.android.activity

import com.soldavo.android.activity.ChromecastPlayerActivity
import com.soldavo.android.bean.WebContent
import kotlin.jvm.functions.Function0

public class ChromecastPlayerActivityLambda2(
    public val activity: ChromecastPlayerActivity,
    public val content: WebContent,
    public val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (classId) {
            0 -> ChromecastPlayerActivity.onWebContentSelected(activity, content)
            1 -> ChromecastPlayerActivity.onWebContentOpened(activity, content)
            else -> ChromecastPlayerActivity.onWebContentDismissed(activity, content)
        }
    }
}

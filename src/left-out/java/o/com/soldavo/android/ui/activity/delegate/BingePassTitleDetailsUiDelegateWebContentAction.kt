/*
 * Ties one WebContent to a no-argument callback: classId 0 opens it as the subscription page, and
 * any other value opens it as plain web content.
 */
package o.com.soldavo.android.ui.activity.delegate

import com.soldavo.android.bean.WebContent

class BingePassTitleDetailsUiDelegateWebContentAction(
    private val delegate: BingePassTitleDetailsUiDelegate,
    private val content: WebContent,
    private val classId: Int
) : Function0<Unit> {
    override fun invoke(): Unit {
        when (classId) {
            0 -> delegate.openSubscriptionPage(content)
            else -> delegate.openWebContent(content)
        }

    }
}

/*
 * Sends a view click to the delegate by classId: 0 content, 1 cover, 2 more, each receiving the
 * clicked view; any other value calls share.
 */
package o.com.soldavo.android.ui.activity.delegate

import android.view.View

class BingePassTitleDetailsUiDelegateClickListener(
    private val delegate: BingePassTitleDetailsUiDelegate,
    private val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View): Unit {
        when (classId) {
            0 -> delegate.onContentClicked(view)
            1 -> delegate.onCoverClicked(view)
            2 -> delegate.onMoreClicked(view)
            else -> delegate.share()
        }

    }
}

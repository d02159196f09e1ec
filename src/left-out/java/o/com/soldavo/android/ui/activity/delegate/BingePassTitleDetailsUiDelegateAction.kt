/*
 * Turns the delegate into a no-argument callback: classId 0 borrows, 1 plays, 2 renews, 3 returns,
 * and any other value retries.
 */
package o.com.soldavo.android.ui.activity.delegate

class BingePassTitleDetailsUiDelegateAction(
    private val delegate: BingePassTitleDetailsUiDelegate,
    private val classId: Int
) : Function0<Unit> {
    override fun invoke(): Unit {
        when (classId) {
            0 -> delegate.onBorrowSelected()
            1 -> delegate.onPlaySelected()
            2 -> delegate.onRenewSelected()
            3 -> delegate.onReturnSelected()
            else -> delegate.onRetrySelected()
        }

    }
}

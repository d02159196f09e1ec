/*
 * Turns an integer classId into a no-argument action on a MusicTitleDetailsUiDelegate, so one
 * class can stand for twenty separate callbacks plus a fallback. The id is fixed when the object
 * is built, and invoke switches on it every time it runs.
 */
package o.com.soldavo.android.ui.activity.delegate

import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.util.displayBorrowTitleDialog
import com.soldavo.android.util.intentForLaunchBrowse

/**
 * The delegate and classId never change after construction, so a given instance always does the
 * same thing however often it is invoked.
 */
class MusicTitleDetailsUiDelegateLambda0(val delegate: MusicTitleDetailsUiDelegate, val classId: Int) : () -> Any? {

    override fun invoke(): Any? {
        val unit: Unit
        // Ids 0 through 17 return whatever the matching static method on
        // MusicTitleDetailsUiDelegate returns; ids 18, 19 and every other value do their work
        // inline and return Unit.
        when (classId) {
            0 -> return MusicTitleDetailsUiDelegate.onRenewConfirmed(delegate)
            1 -> return MusicTitleDetailsUiDelegate.onReturnConfirmed(delegate)
            2 -> return MusicTitleDetailsUiDelegate.onSnoozeConfirmed(delegate)
            3 -> return MusicTitleDetailsUiDelegate.onSuspendConfirmed(delegate)
            4 -> return MusicTitleDetailsUiDelegate.onCancelSuspendConfirmed(delegate)
            5 -> return MusicTitleDetailsUiDelegate.onRemoveHoldConfirmed(delegate)
            6 -> return MusicTitleDetailsUiDelegate.onCancelRequestConfirmed(delegate)
            7 -> return MusicTitleDetailsUiDelegate.onRemoveFromHistoryConfirmed(delegate)
            8 -> return MusicTitleDetailsUiDelegate.onDeclineHoldConfirmed(delegate)
            9 -> return MusicTitleDetailsUiDelegate.onPlaceHoldConfirmed(delegate)
            10 -> return MusicTitleDetailsUiDelegate.onDownloadConfirmed(delegate)
            11 -> return MusicTitleDetailsUiDelegate.onDeleteDownloadConfirmed(delegate)
            12 -> return MusicTitleDetailsUiDelegate.playFromCoverArt(delegate)
            13 -> return MusicTitleDetailsUiDelegate.shareTitle(delegate)
            14 -> return MusicTitleDetailsUiDelegate.showLoadingDialog(delegate)
            15 -> return MusicTitleDetailsUiDelegate.refreshLendingMessage(delegate)
            16 -> return MusicTitleDetailsUiDelegate.reportFavoriteRemoved(delegate)
            17 -> return MusicTitleDetailsUiDelegate.reportFavoriteAdded(delegate)
            18 -> {
                // Opens the view-all instant titles fragment in the host of the delegate's
                // fragment.
                delegate.fragment.fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles())
                unit = Unit
                return unit
            }
            19 -> {
                delegate.activity.startActivity(intentForLaunchBrowse(delegate.libraryCardUrl))
                unit = Unit
                return unit
            }
            else -> {
                // Every id outside 0..19, negative ones included, lands here: the borrow dialog is
                // shown and stored in alertDialog before the controller is asked to borrow the
                // content, whose id is widened to Long.
                delegate.alertDialog = displayBorrowTitleDialog(delegate.activity)
                delegate.controller.borrowContent(delegate.content.id.toLong())
                unit = Unit
                return unit
            }
        }
    }
}

/*
 * A click listener that forwards a tap to one action on a MusicTitleDetailsUiDelegate, picked by a
 * classId fixed at construction; the track adapter builds it with 5 for the share button and 6 for
 * cancelling a running download.
 */
package o.com.soldavo.android.ui.activity.delegate

import android.view.View
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate

class MusicTitleDetailsUiDelegateLambda6(val delegate: MusicTitleDetailsUiDelegate, val classId: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                // Ids 0 through 4 pass the clicked view on to the static handler; ids 5 and up act
                // on the delegate directly and ignore the view.
                MusicTitleDetailsUiDelegate.onViewPlaylistClicked(delegate, view)
                return
            }
            1 -> {
                MusicTitleDetailsUiDelegate.onActionButtonClicked(delegate, view)
                return
            }
            2 -> {
                MusicTitleDetailsUiDelegate.onRenewClicked(delegate, view)
                return
            }
            3 -> {
                MusicTitleDetailsUiDelegate.onSignInClicked(delegate, view)
                return
            }
            4 -> {
                MusicTitleDetailsUiDelegate.onDownloadClicked(delegate, view)
                return
            }
            5 -> {
                delegate.share()
                return
            }
            6 -> {
                // Cancels the download of the current content by its id as a Long; every id above
                // 6 does the same.
                delegate.controller.cancelContentDownload(delegate.content.id.toLong())
                return
            }
            else -> {
                delegate.controller.cancelContentDownload(delegate.content.id.toLong())
                return
            }
        }
    }
}

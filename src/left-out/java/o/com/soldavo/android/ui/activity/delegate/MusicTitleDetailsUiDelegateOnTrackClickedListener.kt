/*
 * Starts playback of one track of a borrowed title when its row is tapped, showing a loading
 * dialog while the controller begins playing.
 */
package o.com.soldavo.android.ui.activity.delegate

import android.view.View
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.util.buildLoadingDialogTitle
import com.soldavo.android.util.displayLoadingPleaseWaitDialog
import com.soldavo.android.util.isBorrowed

class MusicTitleDetailsUiDelegateOnTrackClickedListener(val delegate: MusicTitleDetailsUiDelegate) : View.OnClickListener {
    /**
     * Zero-based index into the content's segments; the adapter rewrites it on every bind, so a
     * recycled row plays the track it currently shows.
     */
    var trackIndex: Int = 0

    override fun onClick(view: View) {
        // Tracks can only be played from a borrowed title that is not currently downloading
        if (isBorrowed(delegate.content) && !delegate.downloading) {
            // The current dialog is dismissed before the new loading dialog is stored in
            // alertDialog.
            delegate.dismissDialog()
            delegate.alertDialog = displayLoadingPleaseWaitDialog(
                delegate.activity,
                buildLoadingDialogTitle(delegate.title, delegate.content)
            )
            delegate.controller.playContentAtTrack(delegate.content, trackIndex)
        }
    }
}

/*
 * Lets the user switch the download location through a single-choice dialog. Each mount point is
 * listed as its label with its description on a second line, and the active one is preselected.
 * Picking an entry closes the list, shows a confirmation alert, rewrites the
 * download_location_description text in the given view and passes the mount point to
 * setMountPoint. If the manager is not a DownloadManagerImpl, or anything else throws before the
 * dialog appears, a generic error toast is shown instead.
 */
package o.com.soldavo.android.ui.util

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.soldavo.android.R
import com.soldavo.android.download.DownloadManager
import com.soldavo.android.download.DownloadManagerImpl

/**
 * Shows a pop-up dialog letting the user choose a new download location.
 */
suspend fun showDownloadLocations(downloadManager: DownloadManager, context: Context, view: View) {
    try {
        // This smart cast lets setMountPoint be called later; a failed cast raises
        // ClassCastException, which the catch turns into the error toast.
        downloadManager as DownloadManagerImpl
        val mountPoints = downloadManager.getMountPoints()
        // preselect the active mount point, or the first one if none is active
        var selectedPosition = mountPoints.indexOfFirst { it.isActiveMountPoint }
        if (selectedPosition < 0) {
            selectedPosition = 0
        }
        val mountPointDescriptions: MutableList<String> = ArrayList()
        for (mountPoint in mountPoints) {
            mountPointDescriptions.add(mountPoint.label + "\n(" + mountPoint.description + ")")
        }
        val mountPointDescriptionsArray = mountPointDescriptions.toTypedArray()
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.download_location_change_dialog_title)
        builder.setSingleChoiceItems(
            mountPointDescriptionsArray,
            selectedPosition
        ) { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
            val messageBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
            messageBuilder.setTitle(R.string.download_location_changed_alert_title)
            messageBuilder.setMessage(R.string.download_location_changed_alert_message)
            messageBuilder.setPositiveButton(R.string.ok_button_label, null).show()
            // which is the tapped position in mountPointDescriptionsArray, and that array was
            // built in the same order as mountPoints, so it picks the matching mount point.
            val mountPoint = mountPoints.get(which)
            val downloadDescription = view.findViewById<TextView>(R.id.download_location_description)
            val downloadLabel = "${mountPoint.label} (${mountPoint.description})"
            downloadDescription.text =
                context.getString(R.string.download_location_message, downloadLabel)
            val dm: DownloadManagerImpl = downloadManager as DownloadManagerImpl
            // This callback runs after the function has returned, so exceptions thrown here are
            // not caught by the surrounding try.
            dm.setMountPoint(mountPoint)
        }
        // Cancel closes the dialog without changing the mount point.
        builder.setNegativeButton(R.string.cancel_button_label, null).show()
    } catch (e: Throwable) {
        Toast.makeText(context, R.string.generic_error, Toast.LENGTH_SHORT).show()
    }
}

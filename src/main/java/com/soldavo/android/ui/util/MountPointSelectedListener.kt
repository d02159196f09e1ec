/*
 * Responds to a choice in the download-location dialog. It closes the chooser, shows a notice that
 * the location changed, and writes the chosen mount point's label and description into the parent
 * view. It then passes that mount point to the download manager.
 */
package com.soldavo.android.ui.util

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.soldavo.android.R
import com.soldavo.android.download.DownloadManagerImpl
import com.soldavo.android.download.MountPoint

class MountPointSelectedListener(
    private val context: Context,
    private val mountPoints: List<MountPoint>,
    private val parentView: View,
    private val downloadManager: DownloadManagerImpl
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        AlertDialog.Builder(context)
            .setTitle(R.string.download_location_changed_alert_title)
            .setMessage(R.string.download_location_changed_alert_message)
            .setPositiveButton(R.string.ok_button_label, null)
            .show()

        // which is the tapped row's position. It maps into mountPoints because the dialog's
        // options are built from this same list in the same order. An out-of-range index would
        // throw here, after the notice is already showing.
        val mountPoint = mountPoints[which]

        // user has selected the mount point
        parentView.findViewById<TextView>(R.id.download_location_description).text =
            context.getString(R.string.download_location_message, "${mountPoint.label} (${mountPoint.description})")

        // stores the selection in the background
        downloadManager.setMountPoint(mountPoint)
    }
}

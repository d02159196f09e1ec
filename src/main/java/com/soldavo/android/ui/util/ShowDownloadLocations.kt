/*
 * Builds and shows the single-choice dialog for picking a download location. It lists each mount
 * point as its label with the description on the next line, and preselects the active one. The
 * same list goes to MountPointSelectedListener so that a tapped row index finds its mount point.
 * If anything throws, a short generic-error toast is shown.
 */
package com.soldavo.android.ui.util

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.soldavo.android.R
import com.soldavo.android.download.DownloadManagerImpl

suspend fun showDownloadLocations(
    downloadManager: DownloadManagerImpl,
    context: Context,
    view: View
) {
    try {
        val mountPoints = downloadManager.getMountPoints()

        // The fallback is the same as in setupDownloadLocation: when no mount point is active, the
        // first option is shown as checked.
        val selectedMountPointIndex = mountPoints
            .indexOfFirst { mountPoint -> mountPoint.isActiveMountPoint }
            .takeIf { index -> index >= 0 } ?: 0

        // The mount points are fetched again rather than reused from the settings view, so the
        // dialog reflects their current state.
        val options = mountPoints
            .map { mountPoint -> "${mountPoint.label}\n(${mountPoint.description})" }

        AlertDialog.Builder(context)
            .setTitle(R.string.download_location_change_dialog_title)
            .setSingleChoiceItems(
                options.toTypedArray(),
                selectedMountPointIndex,
                MountPointSelectedListener(
                    context,
                    mountPoints,
                    view,
                    downloadManager
                )
            )
            .setNegativeButton(R.string.cancel_button_label, null)
            .show()
    } catch (e: Throwable) {
        Toast.makeText(context, R.string.generic_error, Toast.LENGTH_SHORT).show()
    }
}

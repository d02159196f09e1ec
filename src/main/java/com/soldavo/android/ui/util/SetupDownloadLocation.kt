/*
 * Sets up the download-location section of a settings view from the download manager's mount
 * points. With fewer than two mount points, the header, description and learn-more link are all
 * hidden. Otherwise the description shows the active mount point, the header opens the chooser
 * from showDownloadLocations, and the learn-more link goes to the help page. Any throwable raised
 * during setup is caught and ignored.
 */
package com.soldavo.android.ui.util

import android.view.View
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.view.DownloadsHelpPageClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun setupDownloadLocation(view: View, host: FragmentHost) {
    try {
        val downloadManager = Framework.instance.downloadManager

        val context = view.context

        val downloadLocationHeader = view.findViewById<View>(R.id.download_location)
        val downloadLocationDescription = view.findViewById<TextView>(R.id.download_location_description)
        val learnMoreTextView = view.findViewById<View>(R.id.download_location_learn_more)

        val mountPoints = downloadManager.getMountPoints()
        // With zero or one mount point there is nothing to choose between, so all three views are
        // hidden.
        if (mountPoints.size < 2) {
            // there's at most one mount point
            downloadLocationHeader.visibility = View.GONE
            downloadLocationDescription.visibility = View.GONE
            learnMoreTextView.visibility = View.GONE
        } else {
            // there's more than one mount point
            try {
                // indexOfFirst returns -1 when nothing is active, and takeIf turns that into null,
                // which falls back to 0. For example, with [A, B] and neither active, A is
                // described.
                val activeMountPointIndex = mountPoints
                    .indexOfFirst { mountPoint -> mountPoint.isActiveMountPoint }
                    .takeIf { index -> index >= 0 }
                    ?: 0

                val activeMountPoint = mountPoints[activeMountPointIndex]
                downloadLocationDescription.text = context.getString(
                    R.string.download_location_message,
                    "${activeMountPoint.label} (${activeMountPoint.description})"
                )
            } catch (e: Throwable) {
            }

            downloadLocationHeader.setOnClickListener {
                // The click lambda cannot suspend, so it launches a main-dispatcher coroutine to
                // call the suspending showDownloadLocations.
                CoroutineScope(Dispatchers.Main).launch {
                    showDownloadLocations(downloadManager, context, view)
                }
            }

            learnMoreTextView.setOnClickListener(
                DownloadsHelpPageClickListener(
                    host
                )
            )
        }
    } catch (e: Throwable) {
    }
}

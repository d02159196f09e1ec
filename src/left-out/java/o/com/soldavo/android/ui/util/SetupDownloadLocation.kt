/*
 * Sets up the download-location row of a settings view. If the download manager reports fewer than
 * two mount points, the row, its description and the learn-more link are hidden. Otherwise the
 * description names the chosen mount point and both views get click handlers: the row opens
 * showDownloadLocations, where the user picks and applies a mount point, and the link opens a web
 * view through the fragment host. Any failure during setup is swallowed, and the views keep
 * whatever state they had reached.
 */
package o.com.soldavo.android.ui.util

import android.view.View
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.ui.fragment.FragmentHost
import o.com.soldavo.android.service.Framework
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sets up the download location setting, hiding it when there are fewer than two mount points.
 */
suspend fun setupDownloadLocation(view: View, fragmentHost: FragmentHost) {
    try {
        val downloadManager = Framework.instance.downloadManager
        val context = view.context
        val downloadLocation = view.findViewById<View>(R.id.download_location)
        val downloadDescription = view.findViewById<TextView>(R.id.download_location_description)
        val learnMore = view.findViewById<View>(R.id.download_location_learn_more)
        val mountPoints = downloadManager.getMountPoints()
        // With zero or one mount point there is nothing to choose, so all three views are hidden;
        // a device reporting only one storage volume shows none of them.
        if (mountPoints.size < 2) {
            downloadLocation.visibility = View.GONE
            downloadDescription.visibility = View.GONE
            learnMore.visibility = View.GONE
        } else {
            // This inner catch only guards the description text, so a failure while building it
            // still lets both click listeners below be set.
            try {
                // show the active mount point, or the first one if none is active
                val activeIndex = mountPoints.indexOfFirst { it.isActiveMountPoint }
                val mountPoint = mountPoints[if (activeIndex >= 0) activeIndex else 0]
                downloadDescription.text = context.getString(
                    R.string.download_location_message,
                    mountPoint.label + " (" + mountPoint.description + ")"
                )
            } catch (e: Throwable) {
                // keep the current description
            }
            downloadLocation.setOnClickListener {
                // A new main-thread scope is created on each click because the click listener
                // cannot suspend, while showDownloadLocations does.
                CoroutineScope(Dispatchers.Main).launch {
                    showDownloadLocations(downloadManager, context, view)
                }
            }
            learnMore.setOnClickListener {
                fragmentHost.showWebViewFragment(
                    context.getString(R.string.aui_external_storage_url),
                    context.getString(R.string.storage_information_learn_more_header),
                    null
                )
            }
        }
    } catch (e: Throwable) {
        // ignored
    }
}

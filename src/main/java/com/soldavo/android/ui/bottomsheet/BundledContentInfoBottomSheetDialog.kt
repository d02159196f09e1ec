/*
 * Shows a bottom sheet with one bundled item's title, synopsis and, when present, a series line,
 * plus a download button whose look and click action follow the item's download state. The
 * constructor fills in the text and sets the button once through updateProgress. The host then
 * calls updateProgress again as progress events arrive. Clicks and dismissal go to Callback, which
 * does the actual downloading, cancelling and deleting.
 */
package com.soldavo.android.ui.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.soldavo.android.R
import com.soldavo.android.bean.BundledContent
import com.soldavo.android.bean.KindName
import com.soldavo.android.util.UIBuilder

class BundledContentInfoBottomSheetDialog(
    context: Context,
    private val bundledContent: BundledContent,
    isDownloadable: Boolean,
    isDownloaded: Boolean,
    private val callback: Callback
) : BottomSheetDialog(context) {

    /**
     * Implemented by the host; the dialog reports user actions and dismissal through it.
     */
    interface Callback {
        fun downloadBundledContent(bundledContent: BundledContent)
        fun cancelDownload(contentId: Long)
        fun deleteDownload(contentId: Long)
        fun onDismissed()
    }

    private val uiBuilder: UIBuilder = UIBuilder(context)

    private val downloadButton: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.bundled_content_info, null, false)

        view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelOffset(R.dimen.filter_sorting_dialog_height)
        )

        // Television items show subTitle1 in the title slot; every other kind shows title.
        view.findViewById<TextView>(R.id.title_text).text =
                if (bundledContent.kindName == KindName.TELEVISION) bundledContent.subTitle1 else bundledContent.title
        view.findViewById<TextView>(R.id.synopsis_text).text =
                if (bundledContent.synopsis.isNullOrBlank()) context.getString(R.string.no_description_available_message) else bundledContent.synopsis

        // Without a series name, the series view keeps the visibility the layout gives it. The
        // numbered message is used only when seriesNumberLabel is also non-blank.
        if (!bundledContent.seriesName.isNullOrBlank()) {
            val seriesMessage: String
            if (bundledContent.seriesNumberLabel.isNullOrBlank()) {
                seriesMessage = context.getString(R.string.series_message)
                        .replace("{series_name}", bundledContent.seriesName)
            } else {
                seriesMessage = context.getString(R.string.series_with_number_message)
                        .replace("{series_name}", bundledContent.seriesName)
                        .replace("{number}", bundledContent.seriesNumberLabel)
            }
            val seriesText = view.findViewById<TextView>(R.id.series_text)
            seriesText.visibility = View.VISIBLE
            seriesText.text = seriesMessage
        }

        // Assigned before the updateProgress call below, which decorates this button.
        downloadButton = view.findViewById(R.id.download_button)
        updateProgress(bundledContent.contentId, isDownloadable, isDownloaded)

        setOnDismissListener { callback.onDismissed() }
        setContentView(view)
    }

    /**
     * Calls for any other contentId are ignored, so the host can forward updates for every item.
     * States are checked in priority order: processing, download, downloaded, downloadable. A
     * percent of -1 means that state is absent, and with nothing set the button is hidden. For
     * example, downloadPercent 40 with processingPercent -1 shows 40% and makes a click cancel the
     * download.
     */
    fun updateProgress(
        contentId: Long,
        isDownloadable: Boolean = false,
        isDownloaded: Boolean = false,
        downloadPercent: Int = -1,
        processingPercent: Int = -1
    ) {
        if (contentId != bundledContent.contentId) {
            return
        }
        when {
            processingPercent > -1 ->
                uiBuilder.decorateDownloadButtonWithProcessingPercent(downloadButton, processingPercent, false)
            downloadPercent > -1 ->
                uiBuilder.decorateDownloadButtonWithDownloadPercent(downloadButton, downloadPercent, false, View.OnClickListener { callback.cancelDownload(contentId) })
            isDownloaded ->
                uiBuilder.setDownloadButtonAsDownloaded(downloadButton, false, View.OnClickListener {
                    // Shows the deleting state at once, before the host handles the deletion.
                    uiBuilder.setDownloadButtonAsDeleting(downloadButton, false)
                    callback.deleteDownload(contentId)
                })
            isDownloadable ->
                uiBuilder.setDownloadButtonAsDownload(downloadButton, false, View.OnClickListener {
                    callback.downloadBundledContent(bundledContent)
                })
            else -> downloadButton.visibility = View.GONE
        }
    }

}

/*
 * Bottom sheet that shows a bundled title's details and a download button whose state follows
 * progress reports. The constructor fills the text views from the item, reveals only the optional
 * views that have content, makes the sheet non-draggable and then calls loadInfo with the item.
 * The list area stays as the layout sets it until updateInfo reveals it and passes on to
 * updateProgress, which later calls may invoke directly. Button clicks go back through Callback to
 * download, cancel or delete, and dismissal reports onDismissed.
 */
package com.soldavo.android.ui.bottomsheet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.util.UIBuilder
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.bean.v4.BundledTitleListItem

class BundledTitleListItemBottomSheetDialog(
        context: Context,
        private val bundledTitleListItem: BundledTitleListItem,
        loadInfo: (BundledTitleListItem) -> Unit,
        private val callback: Callback
) : BottomSheetDialog(context) {

    /**
     * Receives the user's actions from this sheet; each download method gets the item the sheet
     * was built for.
     */
    interface Callback {
        fun onDismissed()

        fun downloadBundledTitleListItem(bundledTitleListItem: BundledTitleListItem)

        fun deleteDownload(bundledTitleListItem: BundledTitleListItem)

        fun cancelDownload(bundledTitleListItem: BundledTitleListItem)
    }

    private val uiBuilder: UIBuilder
    private lateinit var progressBar: View
    private lateinit var scrollView: View
    private lateinit var downloadButton: TextView

    init {
        uiBuilder = UIBuilder(context = context)

        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.bundled_title_list_item_info, null, false)

        progressBar = rootView.findViewById(R.id.progress_bar)
        scrollView = rootView.findViewById(R.id.scroll_view)

        rootView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelOffset(R.dimen.filter_sorting_dialog_height)
        )

        val titleView = rootView.findViewById<TextView>(R.id.title_text)
        // For television the first subtitle becomes the title, and the subtitle_1 block below then
        // skips it so it is not shown twice.
        if (bundledTitleListItem.kindName == KindName.TELEVISION) {
            titleView.text = bundledTitleListItem.subTitle1
        } else {
            titleView.text = bundledTitleListItem.title
        }

        // There are two templates: with a blank number label only {series_name} is replaced, and
        // otherwise {number} is replaced too.
        if (!bundledTitleListItem.seriesName.isNullOrBlank()) {
            var seriesMessage = ""
            if (bundledTitleListItem.seriesNumberLabel.isNullOrBlank()) {
                seriesMessage = context.getString(R.string.series_message)
                        .replace("{series_name}", bundledTitleListItem.seriesName)
            } else {
                seriesMessage = context.getString(R.string.series_with_number_message)
                        .replace("{series_name}", bundledTitleListItem.seriesName)
                        .replace("{number}", bundledTitleListItem.seriesNumberLabel)
            }

            val seriesView = rootView.findViewById<TextView>(R.id.series_text)
            seriesView.setVisibility(View.VISIBLE)
            seriesView.text = seriesMessage
        }

        if (!bundledTitleListItem.subTitle1.isBlank() && bundledTitleListItem.kindName != KindName.TELEVISION) {
            val subTitleView = rootView.findViewById<TextView>(R.id.subtitle_1)
            subTitleView.text = bundledTitleListItem.subTitle1
            subTitleView.setVisibility(View.VISIBLE)
        }

        if (bundledTitleListItem.manga) {
            val mangaInfoTextView = rootView.findViewById<TextView>(R.id.manga_info)
            // Manga items get one of two info texts, chosen by traditionalManga.
            mangaInfoTextView.setText(if (bundledTitleListItem.traditionalManga) {
                context.getText(R.string.traditional_manga_info_text)
            } else {
                context.getText(R.string.not_traditional_manga_info_text)
            })
            mangaInfoTextView.setVisibility(View.VISIBLE)
        }

        if (!bundledTitleListItem.subTitle2.isBlank()) {
            val subTitleView = rootView.findViewById<TextView>(R.id.subtitle_2)
            subTitleView.text = bundledTitleListItem.subTitle2
            subTitleView.setVisibility(View.VISIBLE)
        }

        if (!bundledTitleListItem.lastPlayedMessage.isNullOrBlank()) {
            val lastPlayedView = rootView.findViewById<TextView>(R.id.last_played_text)
            lastPlayedView.text = bundledTitleListItem.lastPlayedMessage
            lastPlayedView.setVisibility(View.VISIBLE)
        }

        rootView.findViewById<TextView>(R.id.synopsis_text).text = bundledTitleListItem.synopsis

        downloadButton = rootView.findViewById(R.id.download_button)
        downloadButton.setAccessibilityRoleButton(null)

        setOnDismissListener { callback.onDismissed() }

        setContentView(rootView)

        // If the root's parent carries no BottomSheetBehavior, from throws and the sheet stays
        // draggable.
        try {
            BottomSheetBehavior.from(rootView.parent as View).isDraggable = false
        } catch (t: Throwable) {
        }

        // Called only after every lateinit view is assigned, so an updateInfo made synchronously
        // from loadInfo finds them set.
        loadInfo(bundledTitleListItem)
    }

    /**
     * Replaces the progress bar with the details, then applies the download state through
     * updateProgress.
     */
    fun updateInfo(contentId: Long, isDownloadable: Boolean, isDownloaded: Boolean,
                   downloadPercent: Int, processingPercent: Int
    ) {
        progressBar.visibility = View.GONE
        scrollView.visibility = View.VISIBLE

        updateProgress(contentId, isDownloadable, isDownloaded, downloadPercent, processingPercent)
    }

    /**
     * With only contentId given, the defaults make every branch test fail: both percents are -1
     * and both flags are false, so the call falls to the else branch and hides the button.
     */
    fun updateProgress(contentId: Long, isDownloadable: Boolean = false, isDownloaded: Boolean = false,
                       downloadPercent: Int = -1, processingPercent: Int = -1
    ) {
        // Reports for any other content id are ignored; only the item this sheet shows is updated.
        if (contentId != bundledTitleListItem.contentId) {
            return
        }

        when {
            processingPercent > -1 -> {
                uiBuilder.decorateDownloadButtonWithProcessingPercent(
                    downloadProgressBar = downloadButton,
                    pct = processingPercent,
                    isDownloadProgressBar = false)
            }
            downloadPercent > -1 -> {
                uiBuilder.decorateDownloadButtonWithDownloadPercent(
                    downloadProgressBar = downloadButton,
                    pct = downloadPercent,
                    isDownloadProgressBar = false,
                    listener = View.OnClickListener { callback.cancelDownload(bundledTitleListItem) }
                )
            }
            // The delete click first switches the button to its deleting state and then asks the
            // callback to delete.
            isDownloaded -> {
                uiBuilder.setDownloadButtonAsDownloaded(
                    downloadProgressBar = downloadButton,
                    isDownload = false,
                    listener = View.OnClickListener {
                        uiBuilder.setDownloadButtonAsDeleting(
                            downloadProgressBar = downloadButton,
                            isDownload = false
                        )

                        callback.deleteDownload(bundledTitleListItem)
                    }
                )
            }
            isDownloadable -> {
                uiBuilder.setDownloadButtonAsDownload(
                    downloadProgressBar = downloadButton,
                    isDownload = false,
                    listener = View.OnClickListener { callback.downloadBundledTitleListItem(bundledTitleListItem) }
                )
            }
            else -> {
                downloadButton.visibility = View.GONE
            }
        }
    }
}

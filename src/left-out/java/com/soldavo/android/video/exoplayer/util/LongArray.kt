/*
 * A single class that plays one of several roles: a Glide bitmap-to-bytes transcoder, an ExoPlayer
 * codec-list source, an accessibility command, a reflowable web view callback, a list presenter
 * and a scroll listener. The constructor chosen fixes `kind`, and `size` and `values` hold that
 * role's parameters. Each role's methods cast `values` to the type that role expects, so an
 * instance must only be handed to the interface its constructor set up. Many callback methods are
 * empty and ignore their calls.
 */
package com.soldavo.android.video.exoplayer.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bytes.BytesResource
import com.bumptech.glide.load.resource.file.FileResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.ebook.presenter.reflowable.FileMetaData
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableWebView
import com.soldavo.android.ui.fragment.SearchResultsFragment
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.ui.widget.TitleDetailsToolbar
import com.soldavo.android.ui8.widget.ScrollView
import java.io.ByteArrayOutputStream

// One class serving several roles; `kind` selects which one an instance plays.
class LongArray(var size: Int, val kind: Int, var values: Any?) :
    ResourceTranscoder<Bitmap, ByteArray>, MediaCodecUtil.MediaCodecListCompat,
    AccessibilityViewCommand, ReflowableWebView.Callback, ObjectAdapter.Presenter,
    ScrollView.OnScrollListener {

    /**
     * For kind 2, n starts at 2 and is doubled nine times to 1024, so size becomes 1023 and values
     * becomes 1024 null strings. Kind 1 sets size to 255, and kind 6 keeps size 0 and values null.
     * Any other kind gets a zeroed 32-element long array, with size left at 0.
     */
    constructor(kind: Int) : this(0, kind, null) {
        when (kind) {
            1 -> {
                this.size = 0xff
                values = null
            }
            2 -> {
                var n = 2
                for (i in 1 until 10) n *= 2
                this.size = n - 1
                values = arrayOfNulls<String>(n)
            }
            3 -> {
                values = Bitmap.CompressFormat.JPEG
                this.size = 100
            }
            6 -> {}
            else -> values = kotlin.LongArray(32)
        }
    }

    /**
     * Kind 9 keeps the toolbar in values, so hasShadow reports true whenever a non-null toolbar
     * was passed. Size takes the header height dimension in pixels.
     */
    constructor(context: Context, toolbar: TitleDetailsToolbar) : this(0, 9, toolbar) {
        size = context.getResources().getDimensionPixelOffset(R.dimen.title_details_header_height)
    }

    /**
     * Kind 8 is the search header presenter. The span size is returned by getItemSpanSize, and the
     * activity is used to look up result strings.
     */
    constructor(activity: Activity, spanSize: Int) : this(spanSize, 8, activity)

    /**
     * Kind 11 uses size as a cursor that starts at 0, so hasNext is true for any non-empty list.
     */
    constructor(values: ArrayList<*>) : this(0, 11, values)

    // size holds the MediaCodecList kind: 1 for all codecs, 0 for regular ones
    constructor(includeSecure: Boolean, includeTunneling: Boolean) : this(
        if (includeSecure || includeTunneling) 1 else 0, 4, null
    )

    /**
     * The bound is checked against size, not the backing array's length, and values must hold a
     * kotlin LongArray.
     */
    operator fun get(index: Int): Long {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("Invalid index $index, size is $size")
        return (values as kotlin.LongArray)[index]
    }

    override fun createHighlight(cfi: String, color: Int, snippet: String, list: ArrayList<String>?) {
    }

    /**
     * The codec array is built on the first call and cached in values, so later calls reuse it.
     * Values must therefore be null or a MediaCodecInfo array beforehand.
     */
    override fun getCodecCount(): Int {
        if ((values as Array<MediaCodecInfo>?) == null) values = MediaCodecList(size).codecInfos
        return (values as Array<MediaCodecInfo>).size
    }

    override fun getCodecInfoAt(index: Int): MediaCodecInfo {
        if ((values as Array<MediaCodecInfo>?) == null) values = MediaCodecList(size).codecInfos
        return (values as Array<MediaCodecInfo>)[index]
    }

    override fun getHtmlResource(href: String?): FileMetaData? {
        return (values as ReflowableBookPresenter).controller.getHtmlResource(href)
    }

    override fun getItemSpanSize(): Int {
        return size
    }

    override fun defineWord(word: String?) {
    }

    override fun onHighlightClicked(cfi: String) {
    }

    fun hasNext(): Boolean {
        return size < (values as ArrayList<*>).size
    }

    override fun displayImage(src: String?) {
    }

    override fun handleScreenTap() {
    }

    fun hasShadow(): Boolean {
        return values != null
    }

    override fun isFeatureRequired(feature: String?, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        return capabilities.isFeatureRequired(feature)
    }

    /**
     * The MIME type is ignored, and the check goes only to the given capabilities.
     */
    override fun isFeatureSupported(
        feature: String?, mimeType: String?, capabilities: MediaCodecInfo.CodecCapabilities
    ): Boolean {
        return capabilities.isFeatureSupported(feature)
    }

    /**
     * Only kind 8 binds anything. For example, found = 3 gives the multiple-results string
     * formatted with 3, found = 1 gives the single-result string, and 0 or less gives the
     * no-results message.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int) {
        when (kind) {
            8 -> {
                val viewHolder = holder as TitleListItemViewHolder
                val header = item as SearchResultsFragment.Header
                val textView = viewHolder.itemView as TextView
                val activity = values as Activity
                val found = header.found
                textView.text = if (found > 1) activity.getString(
                    R.string.multiple_search_results,
                    found
                ) else if (found == 1) activity.getString(R.string.one_search_results) else activity.getString(
                    R.string.no_search_results_message
                )
            }
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        when (kind) {
            8 -> {
                val semiboldTextView = SemiboldTextView(context)
                semiboldTextView.layoutParams = ViewGroup.LayoutParams(-1, -2)
                semiboldTextView.gravity = 81
                semiboldTextView.setTextColor(parent.context.getColor(R.color.primary_text))
                // The top padding is the search sort filter bar height plus 20 px, and the bottom
                // padding is 20 px.
                semiboldTextView.setPadding(
                    0, context.getResources()
                        .getDimensionPixelOffset(R.dimen.search_sort_filter_bar_height) + 20, 0, 20
                )
                semiboldTextView.setTextSize(3, 8.0f)
                return TitleListItemViewHolder(semiboldTextView)
            }
        }
        // Every kind except 8 builds a full-width spacer whose height comes from getValueAsDP(0).
        // Values must be a function that wraps this view in a view holder.
        val spacer = View(context)
        val height = Framework.deviceConfiguration.getValueAsDP(0)
        spacer.layoutParams = ViewGroup.LayoutParams(-1, height)
        @Suppress("UNCHECKED_CAST")
        val createViewHolder = values as (View) -> Any?
        return createViewHolder(spacer) as RecyclerView.ViewHolder
    }

    override fun onBookmarkCreated(cfi: String, position: Int, snippet: String) {
    }

    override fun loadNextChapter() {
    }

    override fun onLinkClicked(url: String?) {
    }

    override fun onLocationUpdate(page: Int, totalPages: Int, cfi: String, activeBookmarkCfi: String) {
    }

    override fun setActiveBookmark(activeBookmarkCfi: String) {
    }

    /**
     * The worker web view is cleared first, then size is passed to the controller as the first
     * argument, along with the page total from this callback.
     */
    override fun onPageReady(page: Int, totalPages: Int, cfi: String, activeBookmarkCfi: String) {
        val presenter = values as ReflowableBookPresenter
        presenter.clearWorkerWebView()
        val controller = presenter.controller
        controller.onPagesCalculatedForChapter(size, totalPages)
    }

    override fun setNextChapterButtonVisible(visible: Boolean) {
    }

    /**
     * Always returns true, whatever codec list is in use.
     */
    override fun secureDecodersExplicit(): Boolean {
        return true
    }

    override fun setPreviousChapterButtonVisible(visible: Boolean) {
    }

    override fun onItemSelected(item: Any) {
    }

    override fun loadPreviousChapter() {
    }

    override fun performSearch(query: String?) {
    }

    /**
     * Moves the bottom sheet to the state number stored in size and returns true, so the action is
     * reported as handled.
     */
    override fun perform(view: View): Boolean {
        (values as BottomSheetBehavior<*>).state = size
        return true
    }

    /**
     * Format and quality come from values and size. With the kind 3 constructor, that means JPEG
     * at quality 100.
     */
    override fun transcode(toTranscode: Resource<Bitmap>, options: Options): Resource<ByteArray> {
        val baos = ByteArrayOutputStream()
        val bitmap = toTranscode.get()
        bitmap.compress((values as Bitmap.CompressFormat), size, baos)
        // The input resource is recycled only after its bitmap has been written to the stream, so
        // callers must not use it after transcode returns.
        toTranscode.recycle()
        return BytesResource(baos.toByteArray())
    }
}

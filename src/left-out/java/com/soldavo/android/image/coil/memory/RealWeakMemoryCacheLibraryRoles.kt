/*
 * Implements many unrelated callback roles over two shared fields. cache is an untyped value that
 * each role casts to its own type: a keyframe map, a ReflowableBookPresenter, a
 * BottomSheetBehavior, a compress format, a view-holder factory or a codec array.
 * operationsSinceCleanUp is an Int that roles reuse as span size, sheet state, compression quality
 * or codec-list kind. A method works only when cache holds its role's type, else the cast throws
 * ClassCastException. Most reader, search and adapter callbacks have empty bodies.
 */
package com.soldavo.android.image.coil.memory

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.MutableIntObjectMap
import androidx.compose.animation.core.KeyframesSpec
import androidx.compose.animation.core.LinearEasing
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.utils.DropShadow
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bytes.BytesResource
import com.bumptech.glide.load.resource.file.FileResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.ebook.presenter.reflowable.FileMetaData
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenter
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableWebView
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui8.widget.ScrollView
import java.io.ByteArrayOutputStream
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import coil.memory.MemoryCache

// Members moved verbatim out of RealWeakMemoryCache (src/pending/java/com/soldavo/android/image/coil/
// memory/RealWeakMemoryCache.kt). The shrinker merged these roles into that class: compose
// animation-core's keyframe map (at), glide's bitmap-bytes ResourceTranscoder, exoplayer's private
// MediaCodecListCompat, material BottomSheetBehavior's AccessibilityViewCommand, a copy of the
// reflowable ebook worker callback (ReflowableBookPresenter builds its own) and an ObjectAdapter
// spacer presenter. The app only builds the no-argument form (the title-details scroll listener and
// the last-played bundle holder), which reaches none of them.

class RealWeakMemoryCacheLibraryRoles {

    /**
     * Shared by all roles. Only the two codec methods assign it, and they fill it lazily while it
     * is null.
     */
    private var cache: Any? = null
    /**
     * Never assigned in this class. Each role reads it as its own integer setting.
     */
    private var operationsSinceCleanUp: Int = 0

    @Suppress("UNCHECKED_CAST")
    fun at(value: Float?, timeMillis: Int): KeyframesSpec.KeyframeEntity<Float?> {
        val entity = KeyframesSpec.KeyframeEntity(value, LinearEasing)
        entity.arcMode = 0
        (cache as MutableIntObjectMap<KeyframesSpec.KeyframeEntity<Float?>>)[timeMillis] = entity
        return entity
    }

    override fun getItemSpanSize() = operationsSinceCleanUp

    /**
     * Both feature checks defer to the codec's capabilities; the MIME type is not consulted.
     */
    override fun isFeatureSupported(feature: String, mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        return capabilities.isFeatureSupported(feature)
    }

    override fun isFeatureRequired(feature: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        return capabilities.isFeatureRequired(feature)
    }

    /**
     * Delegates to the presenter's controller, so the presenter must be in cache before the worker
     * asks for resources.
     */
    override fun getHtmlResource(uri: String?): FileMetaData {
        return (cache as ReflowableBookPresenter).controller.getHtmlResource(uri)
    }

    /**
     * Clears the presenter's worker WebView first, then reports to the controller with
     * operationsSinceCleanUp as the first argument and pageIndex as the second.
     */
    override fun onPageReady(
        chapterIndex: Int,
        pageIndex: Int,
        cfi: String,
        activeBookmarkCfi: String
    ) {
        val presenter = (cache as ReflowableBookPresenter)
        presenter.clearWorkerWebView()

        presenter.controller.onPagesCalculatedForChapter(operationsSinceCleanUp, pageIndex)
    }

    override fun onLocationUpdate(
        chapterIndex: Int,
        pageIndex: Int,
        cfi: String,
        activeBookmarkCfi: String
    ) {
    }

    override fun createHighlight(
        cfi: String,
        index: Int,
        snippet: String,
        tags: ArrayList<String>?
    ) {
    }

    /**
     * Sets the bottom sheet to the stored state and always reports the action as handled.
     */
    override fun perform(view: View): Boolean {
        return true.also { (cache as BottomSheetBehavior<*>).state = operationsSinceCleanUp }
    }

    /**
     * Compresses the bitmap into memory with the stored format and quality, and recycles the
     * source only after its bytes are written. The bytes come back in a new resource, and the
     * bitmap must not be used after this call.
     */
    override fun transcode(
        resource: Resource<Bitmap>,
        options: Options
    ): Resource<ByteArray> {
        return ByteArrayOutputStream().let {
            resource.get()
                .compress(cache as Bitmap.CompressFormat, operationsSinceCleanUp, it)
            resource.recycle()
            BytesResource(it.toByteArray())
        }
    }

    override fun performSearch(query: String?) { }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        item: Any,
        position: Int
    ) { }

    /**
     * This method and the reader callbacks down to onHighlightClicked have empty bodies.
     */
    override fun onItemSelected(item: Any) { }

    override fun setPreviousChapterButtonVisible(visible: Boolean) { }

    override fun setNextChapterButtonVisible(visible: Boolean) { }

    override fun handleScreenTap() { }

    override fun loadNextChapter() { }

    override fun loadPreviousChapter() { }

    override fun defineWord(word: String?) { }

    override fun onLinkClicked(href: String?) { }

    override fun onBookmarkCreated(cfi: String, index: Int, snippet: String) {}

    override fun setActiveBookmark(activeBookmarkCfi: String) {}

    override fun displayImage(cfi: String?) { }

    override fun onHighlightClicked(cfi: String) {}

    /**
     * Builds a blank view as wide as its parent, with height getValueAsDP(0), and passes it to the
     * function held in cache. That function's result must be a RecyclerView.ViewHolder.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(
        context: Context,
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        return (cache as (View) -> Any?)(
            View(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Framework.deviceConfiguration.getValueAsDP(0)
                )
            }
        ) as RecyclerView.ViewHolder
    }

    override fun secureDecodersExplicit(): Boolean { return true }

    /**
     * Loads the codec list on first use and keeps the array in cache, so this method and
     * getCodecInfoAt share one snapshot. If cache already holds a value that is not an array, the
     * cast throws.
     */
    override fun getCodecCount(): Int {
        if (cache as Array<MediaCodecInfo>? == null) {
            cache = MediaCodecList(operationsSinceCleanUp).codecInfos
        }
        return (cache as Array<MediaCodecInfo>).size
    }

    /**
     * Uses the same lazy load as getCodecCount. An index outside 0 until the count throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun getCodecInfoAt(index: Int): MediaCodecInfo {
        if (cache as Array<MediaCodecInfo>? == null) {
            cache = MediaCodecList(operationsSinceCleanUp).codecInfos
        }
        return (cache as Array<MediaCodecInfo>)[index]
    }
}

package com.soldavo.android.image.coil.request

import android.content.Context
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.compose.runtime.Latch
import com.soldavo.android.compose.node.UiApplier
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.text.font.AndroidFontLoader
import androidx.fragment.app.`Fragment$$ExternalSyntheticOutline0`
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.`RegistryFactory$1`
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.messaging.FirebaseMessaging
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.BaseContent
import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.TermsOfUseActivationStatusResultType
import com.soldavo.android.bean.TermsOfUseStatus
import com.soldavo.android.bean.WebContent
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.util.setAccessibilityRoleLink
import com.soldavo.android.view.ThumbnailImageView
import com.launchdarkly.sdk.android.ContextIndex
import com.launchdarkly.sdk.json.SerializationException
import io.branch.referral.DeviceInfo
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringReader
import java.io.StringWriter
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import androidx.collection.LongSparseArray
import androidx.collection.MutableLongList
import androidx.compose.animation.core.Animations
import androidx.compose.animation.core.ArcSpline
import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputChangeEventProducer
import androidx.compose.ui.input.pointer.PointerInputEventData
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import kotlinx.coroutines.tasks.await
import coil.disk.DiskLruCache
import coil.disk.RealDiskCache
import com.soldavo.android.braze.contentcards.`BaseContentCardView$$ExternalSyntheticLambda0`
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.material.shape.ShapeAppearancePathProvider
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.soldavo.android.feature.termsofuse.PreviouslyDeclinedTermsAction
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.service.PlatformServices
import com.soldavo.android.ui.activity.delegate.`BingePassTitleDetailsUiDelegate$$ExternalSyntheticLambda6`
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.util.`TitleDetailsUtils$$ExternalSyntheticLambda3`
import com.soldavo.android.ui.util.`TitleDetailsUtils$$ExternalSyntheticLambda4`
import com.soldavo.android.ui.util.`WindowUtils$$ExternalSyntheticLambda5`
import com.launchdarkly.logging.LogValues
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Cache
import okhttp3.Headers
import okhttp3.OkHttpClient
import java.util.concurrent.ThreadFactory
import com.soldavo.android.util.io.`IOUtils$$ExternalSyntheticLambda1`
import org.jdom2.`AttributeList$1`

class Parameters(
    @JvmField val entries: Map<String, Any?>
) : Iterable<Pair<String, Any?>> {

    override fun iterator(): Iterator<Pair<String, Any?>> {
        val list = ArrayList<Pair<String, Any?>>(entries.size)
        for ((key, value) in entries) {
            `Fragment$$ExternalSyntheticOutline0`.m(value)
            list.add(Pair(key, null))
        }
        return list.iterator()
    }

    /**
     * Equality and hashing depend only on the entries map.
     */
    override fun hashCode(): Int {
        return entries.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is Parameters && entries == other.entries
    }

    override fun toString(): String {
        return "Parameters(entries=$entries)"
    }

    class Builder : Animations, Factory<Any?>, ShapeAppearancePathProvider.PathListener, PlatformServices,
        ObjectAdapter.Presenter, LogValues.StringProvider, OnCompleteListener<Any?> {

        // Selects which of the merged roles this instance plays.
        @JvmField
        val classId: Int

        @JvmField
        var entries: Any? = null

        constructor(classId: Int, entries: Any?) {
            this.classId = classId
            this.entries = entries
        }

        constructor(classId: Int, flag: Boolean) {
            this.classId = classId
        }

        constructor(termsOfUseRepository: TermsOfUseRepository) {
            classId = 21
            entries = termsOfUseRepository
        }

        constructor(app: App) {
            classId = 24
            // Mode 0 with no cursor factory opens the database private to the app, creating it on
            // first use.
            val database = app.openOrCreateDatabase("KMM_DB", 0, null)
            entries = database
        }

        constructor(context: Context) {
            classId = 17
            val loader = AndroidFontLoader(context, false)
            entries = loader
        }

        /**
         * Builds one row of arcs per interval, so y needs one more row than there are segments.
         * For example, 4 time points give 3 segments, and y needs rows 0 to 3.
         */
        constructor(arcModes: IntArray, timePoints: FloatArray, y: Array<FloatArray>) {
            classId = 3
            val count = timePoints.size - 1
            val arcs = arrayOfNulls<Array<ArcSpline.Arc>>(count)
            // Tracks the last start direction so that mode 3 alternates. Modes [3, 3, 1, 3]
            // resolve to 2, 1, 1, 2. Modes 0, 4 and 5 leave it untouched, and an unlisted mode
            // reuses the previous segment's mode.
            var last = 1
            var mode = 1
            for (i in 0 until count) {
                when (arcModes[i]) {
                    0 -> mode = 3
                    1 -> {
                        last = 1
                        mode = last
                    }
                    2 -> {
                        last = 2
                        mode = last
                    }
                    3 -> {
                        // Flips between the two start directions.
                        last = if (last == 1) 2 else 1
                        mode = last
                    }
                    4 -> mode = 4
                    5 -> mode = 5
                }
                val y1 = y[i]
                val y2 = y[i + 1]
                val time1 = timePoints[i]
                val time2 = timePoints[i + 1]
                // Values are consumed in pairs, one arc per pair. A 4-value row gives 2 arcs.
                val dimensions = y1.size / 2 + y1.size % 2
                val row = Array(dimensions) { j ->
                    val k = j * 2
                    ArcSpline.Arc(time1, time2, y1[k], y1[k + 1], y2[k], y2[k + 1], mode)
                }
                arcs[i] = row
            }
            entries = arcs
        }

        constructor(classId: Int) {
            this.classId = classId
            // 10 holds the previous-pointer map that produce reads, and the default vector backs
            // cancelAndRemoveAll and resumeAndRemoveAll.
            entries = when (classId) {
                10 -> LongSparseArray<PointerInputChangeEventProducer.PointerInputData>()
                22 -> UiApplier(22)
                else -> MutableVector(arrayOfNulls<ContentInViewNode.Request>(16))
            }
        }

        constructor(directory: File, maxSize: Long) {
            classId = 2
            val builder = OkHttpClient.Builder()
            builder.cache(Cache(directory, maxSize))
            val client = builder.build()
            entries = client
        }

        constructor(parameters: Parameters) {
            classId = 0
            // A mutable copy, so edits through the builder never touch the source parameters.
            entries = parameters.entries.toMutableMap()
        }

        constructor(values: LongArray?) {
            classId = 8
            val list: MutableLongList
            if (values != null) {
                // The input is copied, so later writes to the caller's array do not reach the
                // list. Null gives an empty list with room for 16.
                val copy = values.copyOf()
                list = MutableLongList(copy.size)
                list += copy
            } else {
                list = MutableLongList(16)
            }
            entries = list
        }

        constructor(threadFactory: ThreadFactory) {
            classId = 29
            // With no core threads and a SynchronousQueue, each task is handed straight to an idle
            // thread or a new one. The pool has no upper bound, and idle threads end after 60
            // seconds.
            entries = ThreadPoolExecutor(
                0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory
            )
        }

        /**
         * Continuations are copied out first because cancelling one is expected to remove its
         * request from the vector; walking the vector while it shrinks would skip entries. Any
         * request left afterwards is treated as a broken state.
         */
        fun cancelAndRemoveAll(cause: CancellationException?) {
            val requests = entries as MutableVector<ContentInViewNode.Request>
            val size = requests.size
            val continuations = Array(size) { i -> requests[i].continuation }
            for (continuation in continuations) {
                continuation.cancel(cause)
            }
            if (requests.size != 0) {
                throw IllegalStateException("uncancelled requests present")
            }
        }

        fun commitAndOpenSnapshot(): RealDiskCache.RealSnapshot? {
            val editor = entries as Latch
            val cache = editor.spareList as DiskLruCache
            // Committing the edit and reading the entry share the cache lock, so no other cache
            // operation can run between the commit and the read of the new snapshot.
            val snapshot = synchronized(cache) {
                editor.complete(true)
                cache.get((editor.lock as DiskLruCache.Entry).key)
            }
            // A null from the cache, such as when the entry could not be read back, gives a null
            // snapshot rather than an exception.
            return if (snapshot != null) RealDiskCache.RealSnapshot(0, snapshot) else null
        }

        fun encode(value: Byte) {
            (entries as Parcel).writeByte(value)
        }

        fun encode(value: Float) {
            (entries as Parcel).writeFloat(value)
        }

        /**
         * Writes a one-byte type tag, then the float only when the unit is specified. A reader
         * must skip the float for tag 0. For example, 12.sp writes byte 1 then 12.0f, while
         * Unspecified writes the single byte 0.
         */
        fun encode(textUnit: TextUnit) {
            // 0 = unspecified, 1 = sp, 2 = em
            val type = textUnit.type
            val typeCode = when (type) {
                TextUnitType.Unspecified -> 0
                TextUnitType.Sp -> 1
                TextUnitType.Em -> 2
                else -> 0
            }
            encode(typeCode.toByte())
            if (textUnit.type != TextUnitType.Unspecified) {
                encode(textUnit.value)
            }
        }

        fun getInstance(): Any? {
            return entries
        }

        override fun get(): String {
            // A null array gives an empty string. Bytes are decoded as UTF-8.
            val bytes = entries as ByteArray?
            return if (bytes == null) "" else String(bytes, Charset.forName("UTF-8"))
        }

        override fun get(index: Int): FloatAnimationSpec {
            return entries as FloatAnimationSpec
        }

        override fun getItemSpanSize(): Int {
            return 1
        }

        override suspend fun getPushNotificationToken(): String {
            // Any failure to get the token gives an empty string instead of an exception.
            return try {
                val token = FirebaseMessaging.getInstance().token
                token.await()
            } catch (e: Throwable) {
                ""
            }
        }

        suspend fun handle(success: TermsOfUseActivationStatusResult.Success?, content: WebContent): Any {
            // Only a success that is both LOCKED and DECLINED leads to a reactivation request. A
            // null or any other status is reported as reactivated without calling the repository.
            if (success == null || success.termsOfUseStatus != TermsOfUseStatus.LOCKED ||
                success.result != TermsOfUseActivationStatusResultType.DECLINED
            ) {
                return PreviouslyDeclinedTermsAction.AccountReactivated()
            }
            return try {
                val service = RequestService(entries as TermsOfUseRepository, content)
                val result = service.invoke()
                // A non-success result is turned into the Error action by the catch below.
                if (result !is TermsOfUseActivationStatusResult.Success) {
                    throw Exception()
                }
                PreviouslyDeclinedTermsAction.AccountReactivated()
            } catch (e: Throwable) {
                PreviouslyDeclinedTermsAction.Error()
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int, count: Int) {
            val contentHolder = holder as BingePassTitleDetailsUiDelegate.ContentViewHolder
            val delegate = entries as BingePassTitleDetailsUiDelegate
            val builder = delegate.uiBuilder
            val licenseType = delegate.title.licenseType
            val lendingStatus = delegate.title.lendingStatus
            builder.updateTitleDetailsAvailabilityLabel(
                contentHolder.availabilityLabel, licenseType, lendingStatus, null, !delegate.estEnabled
            )
            // Favorite state is only shown to signed-in users; onCreateViewHolder hides the button
            // otherwise.
            if (!delegate.unauthenticated) {
                contentHolder.favoriteButton?.setFavorited(delegate.title.isFavorite)
            }
            val actionButton = contentHolder.actionButton
            if (actionButton != null) {
                delegate.updateActionButton(actionButton)
            }
            // While renewing, the progress view replaces the lending message, matching the choice
            // made when the holder is created.
            if (delegate.renewing) {
                Headers.Companion.updateRenewProgressForTitleDetails(delegate.renewingPercentage, contentHolder.itemView)
            } else {
                Headers.Companion.updateBingePassLendingMessage(
                    delegate.title, delegate.unauthenticated, contentHolder.itemView, delegate::onLendingAction
                )
            }
        }

        override fun onComplete(task: Task<Any?>) {
            val exception = task.exception
            val continuation = entries as CancellableContinuation<Any?>
            // An exception takes precedence over the cancelled flag. A cancellation with no
            // exception cancels the continuation without a cause.
            if (exception == null) {
                if (task.isCanceled) {
                    continuation.cancel(null)
                } else {
                    continuation.resumeWith(Result.success(task.result))
                }
            } else {
                continuation.resumeWith(Result.failure(exception))
            }
        }

        override fun onCreateViewHolder(
            context: Context,
            layoutInflater: LayoutInflater,
            parent: ViewGroup
        ): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.binge_pass_title_details_header, parent, false)
            val holder = BingePassTitleDetailsUiDelegate.ContentViewHolder(view)
            val headerContainer = holder.itemView.findViewById<View>(R.id.header_container)
            val coverArt = holder.itemView.findViewById<ThumbnailImageView>(R.id.cover_art)
            val delegate = entries as BingePassTitleDetailsUiDelegate
            coverArt.setSashVisible(delegate.title.isDemo)
            coverArt.setOnBitmapDrawableLoadedListener(`WindowUtils$$ExternalSyntheticLambda5`(headerContainer, 1))
            val loader = Framework.imageLoader
            loader.with(context)
            val configuration = delegate.deviceConfiguration
            val artKey = delegate.title.artKey
            // The low-memory device configuration selects a smaller image variant. A failed load
            // shows the banner drawable.
            loader.load(
                "https://images.example/" + artKey +
                    (if (configuration.lowMemory) "_low_720.jpeg" else "_720.jpeg")
            ).error(R.drawable.ic_banner).into(coverArt)
            delegate.uiBuilder.addOverlay(delegate.title.overlay, headerContainer)
            val titleLabel = holder.titleLabel
            if (titleLabel != null) {
                titleLabel.text = delegate.title.title
            }
            if (titleLabel != null) {
                setAccessibilityHeadingRole(titleLabel)
            }
            val favoriteButton = holder.favoriteButton
            if (favoriteButton != null) {
                if (delegate.unauthenticated) {
                    favoriteButton.visibility = View.GONE
                } else {
                    favoriteButton.initialize(`IOUtils$$ExternalSyntheticLambda1`(7, delegate), delegate.title.isFavorite)
                }
            }
            val share = holder.itemView.findViewById<View>(R.id.share)
            setAccessibilityRoleButton(share, null)
            if (delegate.unauthenticated) {
                share.visibility = View.GONE
            } else {
                share.setOnClickListener(`BingePassTitleDetailsUiDelegate$$ExternalSyntheticLambda6`(delegate, 3))
            }
            if (delegate.renewing) {
                Headers.Companion.updateRenewProgressForTitleDetails(delegate.renewingPercentage, holder.itemView)
            } else {
                Headers.Companion.updateBingePassLendingMessage(
                    delegate.title, delegate.unauthenticated, holder.itemView, delegate::onLendingAction
                )
            }

            val title = delegate.title
            val itemView = holder.itemView
            // Each optional section is wrapped on its own, so a missing view or field in one
            // section does not stop the others or fail the whole header.
            try {
                val marketingText = title.marketingText
                if (marketingText != null && marketingText.length != 0) {
                    itemView.findViewById<MaterialTextView>(R.id.marketing_text).text = title.marketingText
                    itemView.findViewById<MaterialTextView>(R.id.marketing_text).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.divider_3_1).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<MaterialTextView>(R.id.marketing_text).visibility = View.GONE
                    itemView.findViewById<View>(R.id.divider_3_1).visibility = View.GONE
                }
            } catch (e: Throwable) {
            }

            // Bundles hide the catalog link. Other titles hide the download policy and its
            // divider.
            if (delegate.title.isBingePassBundle) {
                holder.itemView.findViewById<View>(R.id.binge_pass_catalog_link).visibility = View.GONE
            } else {
                holder.itemView.findViewById<View>(R.id.binge_pass_download_policy).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.divider_3).visibility = View.GONE
                val bundleTitle = delegate.title
                val bundleView = holder.itemView
                val onTitlesIncluded = delegate.controller::onTitlesIncluded
                try {
                    setAccessibilityRoleLink(bundleView.findViewById<View>(R.id.binge_pass_catalog_link))
                    val externalCatalogUrl = bundleTitle.externalCatalogUrl
                    // The literal text "null" counts as absent, the same as null or blank, and
                    // hides the link and its divider.
                    if (externalCatalogUrl != null && !externalCatalogUrl.isBlank() &&
                        !externalCatalogUrl.equals("null", ignoreCase = true)
                    ) {
                        bundleView.findViewById<View>(R.id.binge_pass_catalog_link).setOnClickListener(
                            `BaseContentCardView$$ExternalSyntheticLambda0`(bundleView, bundleTitle, onTitlesIncluded, 11)
                        )
                    } else {
                        bundleView.findViewById<View>(R.id.divider_4).visibility = View.GONE
                        bundleView.findViewById<View>(R.id.binge_pass_catalog_link).visibility = View.GONE
                    }
                } catch (e: Throwable) {
                }
            }

            val fragmentHost = delegate.fragment.fragmentHost
            val headerView = holder.itemView
            val onWhatsBingePassSelected = delegate.controller::onWhatsBingePassSelected
            try {
                val whatsABingePass = headerView.findViewById<View>(R.id.whats_a_binge_pass)
                whatsABingePass.setOnClickListener(
                    `TitleDetailsUtils$$ExternalSyntheticLambda4`(0, fragmentHost, onWhatsBingePassSelected)
                )
                setAccessibilityRoleButton(whatsABingePass, null)
            } catch (e: Throwable) {
            }

            val content: BaseContent = delegate.title
            val synopsisContainer = holder.itemView
            try {
                val synopsisView = synopsisContainer.findViewById<TextView>(R.id.synopsis)
                val moreSynopsis = synopsisContainer.findViewById<View>(R.id.more_synopsis)
                setAccessibilityRoleButton(moreSynopsis, null)
                val synopsis: String = content.synopsis
                // A blank synopsis hides the text, the expand control and the divider above them.
                if (synopsis.isBlank()) {
                    synopsisContainer.findViewById<View>(R.id.divider_3).visibility = View.GONE
                    synopsisView.visibility = View.GONE
                    moreSynopsis.visibility = View.GONE
                } else {
                    synopsisView.text = content.synopsis
                    moreSynopsis.setOnClickListener(`TitleDetailsUtils$$ExternalSyntheticLambda3`(moreSynopsis, synopsisView))
                }
            } catch (e: Throwable) {
            }

            val actionButton = holder.actionButton
            if (actionButton != null) {
                setAccessibilityRoleButton(actionButton, null)
            }
            return holder
        }

        override fun onItemSelected(item: Any) {
        }

        fun produce(info: DeviceInfo, view: AndroidComposeView): `RegistryFactory$1` {
            // Previous values fall back to the current event when the pointer has no record. A new
            // pointer therefore reports no movement, no time delta and previousDown false.
            val pointers = info.systemObserver_ as ArrayList<PointerInputEventData>
            val changes = LongSparseArray<PointerInputChange>(pointers.size)
            for (i in 0 until pointers.size) {
                val data = pointers[i]
                val previousPointers = entries as LongSparseArray<PointerInputChangeEventProducer.PointerInputData>
                val previousData = previousPointers.get(data.id.value)
                val previousUptime = if (previousData == null) data.uptime else previousData.uptime
                // The stored position is in screen coordinates and is mapped to local coordinates
                // at read time, so the view moving between events is accounted for.
                val previousPosition =
                    if (previousData == null) data.position else view.screenToLocal(previousData.positionOnScreen)
                val previousDown = if (previousData == null) false else previousData.down
                changes.put(
                    data.id.value,
                    PointerInputChange(
                        data.id, data.uptime, data.position, data.down, data.pressure, previousUptime,
                        previousPosition, previousDown, data.type, data.historical, data.scrollDelta,
                        data.originalEventPosition
                    )
                )
                // Only pointers still down are remembered. Lifting one drops its record, so a
                // reused id starts fresh.
                if (data.down) {
                    previousPointers.put(
                        data.id.value,
                        PointerInputChangeEventProducer.PointerInputData(data.uptime, data.positionOnScreen, data.down)
                    )
                } else {
                    previousPointers.remove(data.id.value)
                }
            }
            return `RegistryFactory$1`(changes, info)
        }

        fun prune(maxContexts: Int, removedContextIds: ArrayList<String>): Builder {
            val indexEntries = entries as List<ContextIndex.IndexEntry>
            // A negative limit, or a list already within it, returns this unchanged. Otherwise a
            // new builder is returned and the current one is left as is.
            if (indexEntries.size > maxContexts && maxContexts >= 0) {
                val sorted = indexEntries.toTypedArray()
                Arrays.sort(sorted, `AttributeList$1`(11))
                val list = ArrayList(sorted.asList())
                // Entries are dropped from the front of the sorted order and their ids are
                // reported to the caller. For example, 5 entries with a limit of 3 drop the first
                // 2.
                val dropCount = list.size - maxContexts
                for (i in 0 until dropCount) {
                    removedContextIds.add(list[0].contextId)
                    list.removeAt(0)
                }
                return Builder(1, list)
            }
            return this
        }

        fun resumeAndRemoveAll() {
            val requests = entries as MutableVector<ContentInViewNode.Request>
            // All requests are resumed before the single clear, so the vector does not change size
            // while it is being walked.
            for (i in 0 until requests.size) {
                requests[i].continuation.resumeWith(Result.success(Unit))
            }
            requests.clear()
        }

        /**
         * Output has the form [["id",timestamp],...], the same shape fromJson reads back.
         */
        fun toJson(): String {
            val writer = StringWriter()
            try {
                val jsonWriter = JsonWriter(writer)
                jsonWriter.beginArray()
                for (entry in entries as List<ContextIndex.IndexEntry>) {
                    jsonWriter.beginArray()
                    jsonWriter.value(entry.contextId)
                    jsonWriter.value(entry.timestamp)
                    jsonWriter.endArray()
                }
                jsonWriter.endArray()
                jsonWriter.flush()
            } catch (e: IOException) {
                // Reported as an argument error, since the writer only targets memory.
                throw IllegalArgumentException(e)
            }
            return writer.toString()
        }

        override fun toString(): String {
            return when (classId) {
                // 25 holds an exception, and its stack trace is used as the text.
                25 -> {
                    // Holds an exception; report its stack trace.
                    val writer = StringWriter()
                    val printWriter = PrintWriter(writer)
                    (entries as Exception).printStackTrace(printWriter)
                    writer.toString()
                }
                else -> super.toString()
            }
        }

        fun updateTimestamp(timestamp: Long, contextId: String): Builder {
            // Every existing entry for the id is removed and the new one is appended, so the id
            // appears once, at the end. The result is a new builder.
            val list = ArrayList<ContextIndex.IndexEntry>()
            for (entry in entries as List<ContextIndex.IndexEntry>) {
                if (entry.contextId != contextId) {
                    list.add(entry)
                }
            }
            list.add(ContextIndex.IndexEntry(contextId, timestamp))
            return Builder(1, list)
        }

        companion object {
            @JvmStatic
            @Throws(SerializationException::class)
            fun fromJson(json: String): Builder {
                val list = ArrayList<ContextIndex.IndexEntry>()
                val reader = JsonReader(StringReader(json))
                try {
                    reader.beginArray()
                    // Inner arrays with fewer than two values add nothing, and values beyond the
                    // second are skipped. For example, [["a",5],["b"],["c",7,true]] yields a at 5
                    // and c at 7.
                    while (reader.hasNext()) {
                        reader.beginArray()
                        if (reader.hasNext()) {
                            val contextId = reader.nextString()
                            if (reader.hasNext()) {
                                val timestamp = reader.nextLong()
                                list.add(ContextIndex.IndexEntry(contextId, timestamp))
                            }
                        }
                        while (reader.hasNext()) {
                            reader.skipValue()
                        }
                        reader.endArray()
                    }
                    reader.endArray()
                } catch (e: Exception) {
                    throw SerializationException(e)
                }
                return Builder(1, list)
            }

            @JvmStatic
            fun obtain(
                rowIndex: Int,
                rowSpan: Int,
                columnIndex: Int,
                columnSpan: Int,
                heading: Boolean,
                selected: Boolean
            ): Builder {
                // 12 wraps an accessibility collection item.
                return Builder(
                    12,
                    AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, heading, selected)
                )
            }
        }
    }

    companion object {
        /**
         * A shared instance with no entries.
         */
        @JvmField
        val EMPTY = Parameters(emptyMap())
    }
}

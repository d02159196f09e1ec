/*
 * Keeps several roles on one untyped entries value, and classId records which constructor built
 * the object. The constructors open an app database, make a font loader, build a table of arc
 * segments, or pick a pointer map, applier or request vector by id. The other methods cast entries
 * to their role's type, so each works only on an object built for that role. The context-index
 * methods treat entries as a list of id and timestamp entries and return a new Builder instead of
 * changing it. fromJson and toJson convert that list to and from a JSON array of [id, timestamp]
 * pairs.
 */
package com.soldavo.android.image.coil.request

import android.view.accessibility.AccessibilityNodeInfo
import androidx.compose.runtime.Latch
import com.soldavo.android.compose.node.UiApplier
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.text.font.AndroidFontLoader
import com.bumptech.glide.`RegistryFactory$1`
import com.soldavo.android.app.App
import com.soldavo.android.util.BaseImageLoader
import com.launchdarkly.sdk.android.ContextIndex
import com.launchdarkly.sdk.json.SerializationException
import io.branch.referral.DeviceInfo
import java.io.IOException
import java.io.StringReader
import java.util.Arrays
import java.util.concurrent.CancellationException
import androidx.collection.LongSparseArray
import androidx.compose.animation.core.Animations
import androidx.compose.animation.core.ArcSpline
import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputChangeEventProducer
import androidx.compose.ui.input.pointer.PointerInputEventData
import coil.disk.DiskLruCache
import coil.disk.RealDiskCache
import com.google.android.material.shape.ShapeAppearancePathProvider
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.jdom2.`AttributeList$1`
import androidx.fragment.app.`Fragment$$ExternalSyntheticOutline0`

// Members moved verbatim out of Parameters and Parameters.Builder (src/pending/java/com/soldavo/android/image/coil/request/
// Parameters.kt). They are library internals the shrinker merged into that class: compose's
// AndroidFontLoader holder (classId 17), ArcSpline (classId 3), PointerInputChangeEventProducer (classId 10,
// produce), BringIntoView request vector (cancelAndRemoveAll, resumeAndRemoveAll), Animations (get(index)),
// coil's DiskLruCache editor (commitAndOpenSnapshot), launchdarkly's ContextIndex (prune, toJson,
// updateTimestamp, fromJson), core's CollectionItemInfo compat (obtain) and the product's KMM library
// database holder (classId 24; com/soldavo/android/webservices/kmm/AndroidKmmDatabaseDelegate.java is the
// standalone copy in use). No classId the app constructs reaches them; with them the class also
// implemented compose's Animations and material's ShapeAppearancePathProvider.PathListener. The outer class's
// iterator (coil's Parameters, which with it implemented Iterable) is moved as well.

class ParametersLibraryRoles {

        private var classId: Int = 0
        /**
         * Holds the role's state. Each method casts it to its own type, which throws if the object
         * was built for another role.
         */
        private var entries: Any? = null

        constructor(app: App) {
            classId = 24
            // Mode 0 is Android's private mode, and no cursor factory is given.
            val database = app.openOrCreateDatabase("KMM_DB", 0, null)
            entries = database
        }

        constructor(context: Context) {
            classId = 17
            val loader = AndroidFontLoader(context, false)
            entries = loader
        }

        /**
         * Builds one row of arcs for each interval between consecutive time points. So timePoints
         * needs at least two entries, y needs one row per time point, and arcModes needs one code
         * per interval.
         */
        constructor(arcModes: IntArray, timePoints: FloatArray, y: Array<FloatArray>) {
            classId = 3
            val count = timePoints.size - 1
            val arcs = arrayOfNulls<Array<ArcSpline.Arc>>(count)
            var last = 1
            var mode = 1
            for (i in 0 until count) {
                // Code 0 gives mode 3. Codes 1 and 2 keep their value and remember it as the last
                // direction, 3 flips that remembered direction, and 4 and 5 keep their value. Any
                // other code reuses the previous interval's mode. For example, codes [3, 3, 0]
                // give modes 2, 1, 3.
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
                val dimensions = y1.size / 2 + y1.size % 2
                // Takes the start and end rows two values at a time and builds one arc per pair.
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
            // Id 10 gives an empty pointer map for produce and 22 a UiApplier. Every other id,
            // including those the other constructors use, gives an empty request vector with room
            // for 16.
            entries = when (classId) {
                10 -> LongSparseArray<PointerInputChangeEventProducer.PointerInputData>()
                22 -> UiApplier(22)
                else -> MutableVector(arrayOfNulls<ContentInViewNode.Request>(16))
            }
        }

        /**
         * Copies the continuations out first so the vector isn't walked while it changes. The
         * check afterwards expects each cancellation to have removed its own request, and any
         * request still present throws IllegalStateException.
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

        /**
         * Completes the editor with success and looks the entry up while holding the cache's lock,
         * so code that also locks the cache can't run between the commit and the read. A missing
         * entry gives null, not a snapshot.
         */
        fun commitAndOpenSnapshot(): RealDiskCache.RealSnapshot? {
            val editor = entries as Latch
            val cache = editor.spareList as DiskLruCache
            val snapshot = synchronized(cache) {
                editor.complete(true)
                cache.get((editor.lock as DiskLruCache.Entry).key)
            }
            return if (snapshot != null) RealDiskCache.RealSnapshot(0, snapshot) else null
        }

        /**
         * Every index returns the same spec held in entries.
         */
        fun get(index: Int): FloatAnimationSpec {
            return entries as FloatAnimationSpec
        }

        /**
         * Pairs each pointer's current data with what was recorded at its last down event. A
         * pointer with no record uses its own uptime and position as the previous values and
         * counts as previously up. Down pointers are stored with their screen position and
         * released pointers are removed, so a pointer that goes up and comes down again starts
         * fresh.
         */
        fun produce(info: DeviceInfo, view: AndroidComposeView): `RegistryFactory$1` {
            val pointers = info.systemObserver_ as ArrayList<PointerInputEventData>
            val changes = LongSparseArray<PointerInputChange>(pointers.size)
            for (i in 0 until pointers.size) {
                val data = pointers[i]
                val previousPointers = entries as LongSparseArray<PointerInputChangeEventProducer.PointerInputData>
                val previousData = previousPointers.get(data.id.value)
                val previousUptime = if (previousData == null) data.uptime else previousData.uptime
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

        /**
         * Keeps at most maxContexts entries. When there are more, it sorts a copy with the
         * comparator, drops entries from the front and records each dropped id in
         * removedContextIds in that order. A negative limit, or a list already within it, returns
         * this unchanged. For example, 5 entries with a limit of 3 drop the first 2 after sorting.
         */
        fun prune(maxContexts: Int, removedContextIds: ArrayList<String>): Builder {
            val indexEntries = entries as List<ContextIndex.IndexEntry>
            if (indexEntries.size > maxContexts && maxContexts >= 0) {
                val sorted = indexEntries.toTypedArray()
                Arrays.sort(sorted, `AttributeList$1`(11))
                val list = ArrayList(sorted.asList())
                val dropCount = list.size - maxContexts
                for (i in 0 until dropCount) {
                    removedContextIds.add(list[0].contextId)
                    list.removeAt(0)
                }
                return Builder(1, list)
            }
            return this
        }

        /**
         * Resumes every waiting continuation with Unit, then empties the vector in one step.
         */
        fun resumeAndRemoveAll() {
            val requests = entries as MutableVector<ContentInViewNode.Request>
            for (i in 0 until requests.size) {
                requests[i].continuation.resumeWith(Result.success(Unit))
            }
            requests.clear()
        }

        /**
         * Writes the entries in list order as a JSON array of two-element arrays, id then
         * timestamp, such as [["a",5],["b",7]]. An IOException from the writer is rethrown as
         * IllegalArgumentException.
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
                throw IllegalArgumentException(e)
            }
            return writer.toString()
        }

        /**
         * Copies every entry except those for contextId, then appends one new entry. The id
         * therefore appears once and last wherever it was, and entries itself stays as it was. For
         * example, [a, b, a] updated for a gives [b, a] with a holding the new timestamp.
         */
        fun updateTimestamp(timestamp: Long, contextId: String): Builder {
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
            /**
             * Reads the format toJson writes but tolerates short or long pairs. An empty inner
             * array, or one with only an id, adds nothing, and values after the timestamp are
             * skipped. Any parse failure, including a wrong value type, is wrapped in
             * SerializationException.
             */
            @JvmStatic
            @Throws(SerializationException::class)
            fun fromJson(json: String): Builder {
                val list = ArrayList<ContextIndex.IndexEntry>()
                val reader = JsonReader(StringReader(json))
                try {
                    reader.beginArray()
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

            /**
             * Builds a platform CollectionItemInfo from the row, column, heading and selected
             * values and passes it to Builder with 12.
             */
            @JvmStatic
            fun obtain(
                rowIndex: Int,
                rowSpan: Int,
                columnIndex: Int,
                columnSpan: Int,
                heading: Boolean,
                selected: Boolean
            ): Builder {
                return Builder(
                    12,
                    AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, heading, selected)
                )
            }
        }



    /**
     * Copies the map's entries into a list of pairs in the map's iteration order and returns an
     * iterator over that copy. Later changes to the map don't reach the iterator, and removing
     * through it only changes the copy.
     */
    fun iterator(): Iterator<Pair<String, Any?>> {
        val list = ArrayList<Pair<String, Any?>>((entries as Map<String, Any?>).size)
        for ((key, value) in entries as Map<String, Any?>) {
            `Fragment$$ExternalSyntheticOutline0`.m(value)
            list.add(Pair(key, value))
        }
        return list.iterator()
    }
}

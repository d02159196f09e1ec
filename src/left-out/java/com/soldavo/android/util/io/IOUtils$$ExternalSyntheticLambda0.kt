/*
 * One class, chosen by an integer id at construction, supplies several unrelated single-method
 * behaviours: text-selection adjustment, scalar double curves, an identity visual transformation,
 * file deletion, a fixed output stream, and SQLite reads over transport contexts and events. Every
 * method that branches reads the same `$r8$classId` field, so the id given to the constructor
 * decides which branch each call takes. An id that a method's branches do not list falls through
 * to that method's default. The id is fixed after construction, and no other state is shared
 * between calls.
 */
package com.soldavo.android.util.io

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64

import com.bumptech.glide.`RegistryFactory$1`

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.Objects

import androidx.collection.CircularArray
import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.selection.CrossStatus
import androidx.compose.foundation.text.selection.Selection
import androidx.compose.foundation.text.selection.Selection.AnchorInfo
import androidx.compose.foundation.text.selection.SelectionAdjustment
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.colorspace.DoubleFunction
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import coil.size.Dimension
import com.google.android.datatransport.runtime.AutoValue_TransportContext
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.util.PriorityMapping
import org.apache.commons.io.file.Counters
import org.apache.commons.io.file.PathUtils
import org.apache.commons.io.file.StandardDeleteOption
import org.apache.commons.io.function.IOFunction
import org.apache.commons.io.output.NullOutputStream
import org.apache.commons.io.output.ThresholdingOutputStream
import com.soldavo.android.di.koin.Koin

/**
 * Implements five interfaces at once; the constructor argument is its only state and is never
 * reassigned, so an instance behaves the same way on every call.
 */
class `IOUtils$$ExternalSyntheticLambda0`(@JvmField val `$r8$classId`: Int) : SelectionAdjustment, DoubleFunction, VisualTransformation, SQLiteEventStore.Function, IOFunction {

    /**
     * Ids 1 and 2 snap to boundaries using the two SelectionAdjustment companion instances; any
     * other id moves only the anchor being updated and, when the result collapses, pushes that
     * anchor to a neighbouring break found by BasicTextKt.
     */
    override fun adjust(layout: `RegistryFactory$1`): Selection {
        when (this.`$r8$classId`) {
            1 -> return Dimension.`_access$adjustToBoundaries`(layout, SelectionAdjustment.Companion.`INSTANCE$1`)
            2 -> return Dimension.`_access$adjustToBoundaries`(layout, SelectionAdjustment.Companion.INSTANCE)
            else -> {
                // With no earlier selection there is nothing to update step by step, so the same
                // boundary adjustment as id 1 is used.
                val previousSelection = layout.`val$glide` as Selection?
                if (previousSelection == null) {
                    return Dimension.`_access$adjustToBoundaries`(layout, SelectionAdjustment.Companion.`INSTANCE$1`)
                }
                var selection: Selection = previousSelection
                val layoutInfo = layout.`val$manifestModules` as CircularArray<*>
                val isInitializing = layout.isInitializing
                var previousBoundary: AnchorInfo = selection.end
                var newStart: AnchorInfo = selection.start
                val updatedBoundary: AnchorInfo
                val newEnd: AnchorInfo
                // isInitializing picks which anchor moves: true updates start and keeps the old
                // end, false updates end and keeps the old start; in both cases previousBoundary
                // ends up holding that anchor's old value for the comparison below.
                if (isInitializing) {
                    updatedBoundary = Dimension.`_access$updateSelectionBoundary`(layout, layoutInfo, newStart)
                    newEnd = previousBoundary
                    previousBoundary = newStart
                    newStart = updatedBoundary
                } else {
                    updatedBoundary = Dimension.`_access$updateSelectionBoundary`(layout, layoutInfo, previousBoundary)
                    newEnd = updatedBoundary
                }
                // If the moved anchor did not change, the earlier selection is returned as is,
                // skipping the crossed and collapse checks.
                if (updatedBoundary != previousBoundary) {
                    // Handles count as crossed when the layout reports CROSSED, or when it reports
                    // COLLAPSED and start lies after end, e.g. start offset 7 and end offset 3.
                    val crossed = layout.getCrossStatus() == CrossStatus.CROSSED ||
                            layout.getCrossStatus() == CrossStatus.COLLAPSED && newStart.offset > newEnd.offset
                    selection = Selection(newStart, newEnd, crossed)
                    val selectionLayoutInfo = layout.`val$manifestModules` as CircularArray<*>
                    val start = selection.start
                    val end = selection.end
                    // Whether the new selection has collapsed to a single position
                    val collapsed = if (start.selectableId == end.selectableId) {
                        start.offset == end.offset
                    } else {
                        // Across different selectables the test uses this layout's text: with
                        // crossed handles, start at 0 and end at 12 in a 12-character text counts
                        // as collapsed; without crossing, start and end swap roles.
                        val handlesCrossed = selection.handlesCrossed
                        (if (handlesCrossed) start else end).offset == 0 &&
                                (selectionLayoutInfo.elements as TextLayoutResult).layoutInput.text.text.length ==
                                (if (handlesCrossed) end else start).offset
                    }
                    // A collapsed selection is widened by moving the updated anchor to a break
                    // chosen from the layout's head value.
                    if (collapsed) {
                        val text = (selectionLayoutInfo.elements as TextLayoutResult).layoutInput.text.text
                        val currentSelection = layout.`val$glide` as Selection?
                        if (currentSelection != null && text.length != 0) {
                            val layoutText = (selectionLayoutInfo.elements as TextLayoutResult).layoutInput.text.text
                            val length = layoutText.length
                            var handlesCrossed = false
                            val initializing = layout.isInitializing
                            val offset = selectionLayoutInfo.head
                            // At offset 0 only a following break exists, so the anchor moves
                            // forward; when initializing the start moves and handles are marked
                            // crossed, otherwise the end moves and they are not.
                            if (offset == 0) {
                                val followingBreak = BasicTextKt.findFollowingBreak(0, layoutText)
                                selection = if (initializing) {
                                    selection.copy(start = Dimension.changeOffset(selection.start, selectionLayoutInfo, followingBreak), handlesCrossed = true)
                                } else {
                                    selection.copy(end = Dimension.changeOffset(selection.end, selectionLayoutInfo, followingBreak), handlesCrossed = false)
                                }
                            } else if (offset == length) {
                                // At the end of the text only a preceding break exists, and the
                                // crossed flag is set the opposite way to the offset-0 case.
                                val precedingBreak = BasicTextKt.findPrecedingBreak(length, layoutText)
                                selection = if (initializing) {
                                    selection.copy(start = Dimension.changeOffset(selection.start, selectionLayoutInfo, precedingBreak), handlesCrossed = false)
                                } else {
                                    selection.copy(end = Dimension.changeOffset(selection.end, selectionLayoutInfo, precedingBreak), handlesCrossed = true)
                                }
                            } else {
                                // In the middle of the text the crossed flag is carried over from
                                // the earlier selection.
                                if (currentSelection.handlesCrossed) {
                                    handlesCrossed = true
                                }
                                // Direction follows initializing xor crossed: initializing with
                                // uncrossed handles gives true, so the start moves to the
                                // preceding break; updating the end with uncrossed handles gives
                                // false and moves it to the following break.
                                val breakOffset = if (initializing xor handlesCrossed) {
                                    BasicTextKt.findPrecedingBreak(offset, layoutText)
                                } else {
                                    BasicTextKt.findFollowingBreak(offset, layoutText)
                                }
                                selection = if (initializing) {
                                    selection.copy(start = Dimension.changeOffset(selection.start, selectionLayoutInfo, breakOffset), handlesCrossed = handlesCrossed)
                                } else {
                                    selection.copy(end = Dimension.changeOffset(selection.end, selectionLayoutInfo, breakOffset), handlesCrossed = handlesCrossed)
                                }
                            }
                        }
                    }
                }
                return selection
            }
        }
    }

    /**
     * Ids 0 to 3 and any id the branches do not list return the input unchanged, 4 and 5 are a
     * sign-preserving piecewise pair, and 6 to 9 call ColorSpaces transfer functions with the
     * Bt2020 HLG or PQ parameter sets.
     */
    override fun invoke(value: Double): Double {
        when (this.`$r8$classId`) {
            0 -> return value
            1 -> return value
            2 -> return value
            3 -> return value
            4 -> {
                // The curve is applied to the magnitude and copySign restores the sign, so the
                // result always carries the input's sign; below the threshold the mapping is
                // linear, above it a power curve.
                val abs: Double = if (value < 0.0) -value else value
                return Math.copySign(if (abs >= 0.0031308049535603718) (Math.pow(abs, 0.4166666666666667) - 0.05213270142180095) / 0.9478672985781991 else abs / 0.07739938080495357, value)
            }
            5 -> {
                val abs2: Double = if (value < 0.0) -value else value
                // This is the algebraic inverse of case 4: exponent 2.4 where case 4 uses 1/2.4,
                // and the linear part multiplies by the factor case 4 divides by. Example: 0.02 is
                // below 0.04045, so the result is 0.07739938 × 0.02, about 0.00155.
                return Math.copySign(if (abs2 >= 0.04045) Math.pow(0.9478672985781991 * abs2 + 0.05213270142180095, 2.4) else 0.07739938080495357 * abs2, value)
            }
            6 -> {
                return ColorSpaces.transferHlgOetf(ColorSpaces.Bt2020HlgTransferParameters, value)
            }
            7 -> {
                return ColorSpaces.transferHlgEotf(ColorSpaces.Bt2020HlgTransferParameters, value)
            }
            8 -> {
                return ColorSpaces.transferSt2048Oetf(ColorSpaces.Bt2020PqTransferParameters, value)
            }
            9 -> {
                return ColorSpaces.transferSt2048Eotf(ColorSpaces.Bt2020PqTransferParameters, value)
            }
            else -> return value
        }
    }

    /**
     * Leaves the text untouched and uses the identity offset mapping, so offsets in the original
     * and displayed text match one to one.
     */
    override fun filter(text: AnnotatedString): TransformedText {
        return TransformedText(text, OffsetMapping.Companion.Identity)
    }

    /**
     * Ignores the given stream and returns NullOutputStream.INSTANCE, so writes routed through the
     * result are discarded.
     */
    override fun apply(t: ThresholdingOutputStream): Any {
        return NullOutputStream.INSTANCE
    }

    /**
     * Id 0 always throws, with Integer.MAX_VALUE formatted with digit grouping in the default
     * locale; any other id deletes the given path, overriding read-only flags.
     */
    @Throws(IOException::class)
    fun accept(input: Any?) {
        when (this.`$r8$classId`) {
            // Reached once the byte array size limit is exceeded
            0 -> throw IllegalArgumentException(String.format("Cannot read more than %,d into a byte array", Integer.valueOf(Integer.MAX_VALUE)))
            else -> {
                // A null input fails at once with a NullPointerException carrying the message
                // "file", before any deletion is tried.
                val file: File = Objects.requireNonNull(input as File?, "file")
                val counters: Counters.LongPathCounters
                try {
                    // A failure during deletion is rethrown with the file in the message and the
                    // original exception as its cause.
                    counters = PathUtils.delete(file.toPath(), PathUtils.EMPTY_LINK_OPTION_ARRAY, StandardDeleteOption.OVERRIDE_READ_ONLY)
                } catch (e: IOException) {
                    throw IOException("Cannot delete file: $file", e)
                }
                // A deletion that counted neither a file nor a directory means nothing was there,
                // reported as FileNotFoundException instead of returning normally.
                if (counters.fileCounter.value < 1L && counters.directoryCounter.value < 1L) {
                    throw FileNotFoundException("File does not exist: $file")
                }
            }
        }
    }

    /**
     * Id 14 reads each transport context that has at least one event; any other id treats the
     * input as a Cursor and reports whether it has any rows.
     */
    override fun apply(input: Any): Any {
        when (this.`$r8$classId`) {
            14 -> {
                // DISTINCT collapses the join, so a context with many events appears once in the
                // list.
                val cursor: Cursor = (input as SQLiteDatabase).rawQuery(
                    "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    arrayOf<String>()
                )
                val list = ArrayList<Any?>()
                try {
                    while (cursor.moveToNext()) {
                        val builder: Koin = AutoValue_TransportContext.builder()
                        builder.setBackendName(cursor.getString(1))
                        // The stored integer priority is mapped back through
                        // PriorityMapping.valueOf and kept in the builder's logger field.
                        builder.logger = PriorityMapping.valueOf(cursor.getInt(2))
                        val extras: String? = cursor.getString(3)
                        // A null extras column stays null; otherwise it is Base64-decoded with
                        // default flags into the builder's instanceRegistry.
                        builder.instanceRegistry = if (extras == null) null else Base64.decode(extras, 0)
                        list.add(builder.build())
                    }
                } finally {
                    // The finally block closes the cursor even when reading or building a row
                    // throws.
                    cursor.close()
                }
                return list
            }
            else -> return (input as Cursor).count > 0
        }
    }
}

/*
 * Keeps several library roles on one untyped level value, and each method casts level to the type
 * its role needs: a keyframe list, a bounded queue of poolables, a Shimmer being configured, or a
 * ByteBufferEncoder. A method works only when level holds its role's type; otherwise the cast
 * throws ClassCastException. For a Shimmer, consumeAttributes copies styled attributes into it and
 * returns getThis() for chaining. build then derives the gradient colours and stop positions from
 * those fields, so it belongs after attribute parsing. initialState maps an id to a fresh starting
 * value for these roles.
 */
package com.soldavo.android.di.koin.logger

import android.content.res.TypedArray
import androidx.compose.runtime.Updater
import com.airbnb.lottie.value.Keyframe
import com.bumptech.glide.load.model.ByteBufferEncoder
import com.bumptech.glide.load.model.FileLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.airbnb.lottie.model.animatable.AnimatableValue
import com.bumptech.glide.load.engine.bitmap_recycle.Poolable
import com.bumptech.glide.util.Util
import com.facebook.shimmer.Shimmer
import androidx.compose.animation.core.Transition
import java.util.ArrayDeque
import kotlin.math.max
import kotlin.math.min

// Members moved verbatim out of Logger (src/pending/java/com/soldavo/android/di/koin/logger/Logger.kt).
// They are library internals the shrinker merged into that class: lottie's BaseAnimatableValue
// (getKeyframes, isStatic), glide's ByteBufferFileLoader factory (build) and pooled-object queue (offer),
// compose animation-core's Transition state members, shimmer's Shimmer.Builder (consumeAttributes, build)
// and the per-id initial state those roles start from (initialState). No classId the app constructs
// reaches them; with them the class also implemented glide's ModelLoaderFactory and lottie's
// AnimatableValue.

abstract class LoggerLibraryRoles {

        /**
         * Maps an id to a new starting value. Id 4 gives an empty queue, 5 a default Shimmer and 6
         * null. Every other id, negatives included, gives a mutable boolean state that starts
         * false.
         */
        private fun initialState(i: Int): Any? = when (i) {
            4 -> {
                // Touches Util so its static state is initialised first.
                Util.HEX_CHAR_ARRAY
                // The 20 is only the initial capacity and ArrayDeque grows past it, so the limit
                // of 20 pooled items comes from offer, not from here.
                ArrayDeque<Poolable>(20)
            }

            5 -> Shimmer()

            6 -> null

            else -> Updater.mutableStateOf(false)
        }

    /**
     * Returns level cast to a list, so the caller sees the same list. It throws when level holds
     * another role's value.
     */
    fun getKeyframes() = level as List<*>

    /**
     * The list counts as static when it is empty, or when it holds exactly one keyframe that is
     * itself static. For example, [] gives true and one static keyframe gives true, but two static
     * keyframes give false.
     */
    fun isStatic(): Boolean {
        val level = level as List<*>
        return level.isEmpty() || level.size == 1 && (level[0] as Keyframe<*>).isStatic
    }

    /**
     * Adds the poolable only while fewer than 20 are queued. A 21st offer is dropped without
     * notice, so the caller can't tell whether the object was kept.
     */
    fun offer(poolable: Poolable) { (level as ArrayDeque<Poolable>).let { if (it.size < 20) it.offer(poolable) } }

    abstract fun getCurrentState(): Any?
    abstract fun getTargetState(): Any?
    abstract fun `setCurrentState$animation_core_release`(obj: Any?): Unit
    /**
     * consumeAttributes returns this, so a chain of calls continues on the Logger type.
     */
    abstract fun getThis(): Logger

    abstract fun `transitionConfigured$animation_core_release`(transition: Transition): Unit
    abstract fun `transitionRemoved$animation_core_release`(): Unit

    /**
     * Reads an attribute only when the TypedArray has a value at that index, so absent attributes
     * keep the Shimmer's current settings. A negative length, duration or ratio throws
     * IllegalArgumentException, and fields set earlier in the same call stay changed.
     */
    fun consumeAttributes(array: TypedArray): Logger {
        val hasValue = array.hasValue(3)
        level.let { level ->
            level as Shimmer
            if (hasValue) { level.clipToChildren = array.getBoolean(3, level.clipToChildren) }

            if (array.hasValue(0)) { level.autoStart = array.getBoolean(0, level.autoStart) }

            // The fraction is clamped to 0..1, scaled to 0..255 and put in the top byte as alpha,
            // while the colour's RGB bits are kept. For example, 0.5 gives (0.5*255).toInt() =
            // 127, so the alpha is 0x7F, and 1.7 clamps to 1 and gives 0xFF.
            if (array.hasValue(1)) level.baseColor = ((min(1.0f, max(0.0f, array.getFloat(1, 0.3f))) * 255.0f).toInt() shl 24) or (level.baseColor and 0xffffff)

            // Uses the same alpha packing for highlightColor. An alpha of 0xFF shifted by 24 makes
            // the Int negative, which is the normal ARGB form.
            if (array.hasValue(11)) level.highlightColor = ((min(1.0f, max(0.0f, array.getFloat(11, 1.0f))) * 255.0f).toInt() shl 24) or (level.highlightColor and 0xffffff)

            if (array.hasValue(7)) {
                // The attribute is read as an Int, so the stored Long is narrowed to serve as the
                // default. A negative value throws before anything is assigned.
                val l = array.getInt(7, level.animationDuration.toInt()).toLong()
                if (l < 0) {
                    throw IllegalArgumentException("Given a negative duration: $l".toString())
                }
                level.animationDuration = l
            }
            if (array.hasValue(14)) {
                level.repeatCount = array.getInt(14, level.repeatCount)
            }
            if (array.hasValue(15)) {
                val l = array.getInt(15, level.repeatDelay.toInt()).toLong()
                if (l < 0) {
                    throw IllegalArgumentException("Given a negative repeat delay: $l".toString())
                }
                level.repeatDelay = l
            }
            if (array.hasValue(16)) {
                level.repeatMode = array.getInt(16, level.repeatMode)
            }
            if (array.hasValue(5)) {
                val i = array.getInt(5, level.direction)
                // Values 1 to 3 are kept and every other number, negatives included, becomes 0, so
                // direction always ends up in 0..3.
                level.direction = when (i) {
                    1 -> 1

                    2 -> 2

                    3 -> 3

                    else -> 0
                }
            }
            if (array.hasValue(17)) {
                // Only 1 is kept and every other value becomes 0, so build only ever sees shape 1
                // or shape 0.
                level.shape = if (array.getInt(17, level.shape) != 1) 0 else 1
            }
            if (array.hasValue(6)) {
                // Zero dropoff is accepted; only a negative value throws. The intensity and ratio
                // checks below follow the same rule.
                val f = array.getFloat(6, level.dropoff)
                if (f < 0.0f) {
                    throw IllegalArgumentException("Given invalid dropoff value: $f".toString())
                }
                level.dropoff = f
            }
            if (array.hasValue(9)) {
                // getDimensionPixelSize gives whole pixels. Zero passes the check and a negative
                // size throws.
                val dimensionPixelSize = array.getDimensionPixelSize(9, level.fixedWidth)
                if (dimensionPixelSize < 0) {
                    throw IllegalArgumentException("Given invalid width: $dimensionPixelSize".toString())
                }
                level.fixedWidth = dimensionPixelSize
            }
            if (array.hasValue(8)) {
                val dimensionPixelSize = array.getDimensionPixelSize(8, level.fixedHeight)
                if (dimensionPixelSize < 0) {
                    throw IllegalArgumentException("Given invalid height: $dimensionPixelSize".toString())
                }
                level.fixedHeight = dimensionPixelSize
            }
            if (array.hasValue(13)) {
                val f = array.getFloat(13, level.intensity)
                if (f < 0.0f) {
                    throw IllegalArgumentException("Given invalid intensity value: $f".toString())
                }
                level.intensity = f
            }
            if (array.hasValue(19)) {
                val f = array.getFloat(19, level.widthRatio)
                if (f < 0.0f) {
                    throw IllegalArgumentException("Given invalid width ratio: $f".toString())
                }
                level.widthRatio = f
            }
            if (array.hasValue(10)) {
                val f = array.getFloat(10, level.heightRatio)
                if (f < 0.0f) {
                    throw IllegalArgumentException("Given invalid height ratio: $f".toString())
                }
                level.heightRatio = f
            }
            // Tilt is the only float stored without clamping or a range check.
            if (array.hasValue(18)) { level.tilt = array.getFloat(18, level.tilt) }
        }
        return getThis()
    }

    /**
     * Fills the Shimmer's own colors and positions arrays in place and returns the same object.
     * Each array needs at least four slots.
     */
    fun build(): Shimmer {
        val level = level as Shimmer
        val shape = level.shape
        val colors = level.colors
        // For any shape except 1 the colours run base, highlight, highlight, base, which puts the
        // highlight band in the middle. For shape 1 they run highlight, highlight, base, base.
        if (shape != 1) {
            val i = (level.baseColor).also { colors[0] = it }
            colors[2] = (level.highlightColor).also { colors[1] = it }
            colors[3] = i
        } else {
            colors[1] = (level.highlightColor).also { colors[0] = it }
            colors[3] = (level.baseColor).also { colors[2] = it }
        }
        val positions = level.positions
        if (shape != 1) {
            // The stops are centred on 0.5 and clamped to 0..1, and the 0.001 keeps the inner pair
            // just apart. For example, intensity 0 and dropoff 0.5 give 0.25, 0.4995, 0.5005 and
            // 0.75.
            positions[0] = max((1.0f - level.intensity - level.dropoff) / 2, 0.0f)
            positions[1] = max((1.0f - level.intensity - 0.001f) / 2, 0.0f)
            positions[2] = min((level.intensity + 1.0f + 0.001f) / 2, 1.0f)
            positions[3] = min((level.intensity + 1.0f + level.dropoff) / 2, 1.0f)
        } else {
            // For shape 1 the stops run out from 0. For example, intensity 0.2 and dropoff 0.5
            // give 0, 0.2, 0.7 and 1.
            positions[0] = 0.0f
            positions[1] = min(level.intensity, 1.0f)
            positions[2] = min(level.intensity + level.dropoff, 1.0f)
            positions[3] = 1.0f
        }
        return level
    }

    /**
     * The factory argument is not read. level must hold a ByteBufferEncoder or the cast throws.
     */
    fun build(factory: MultiModelLoaderFactory) = FileLoader(0, level as ByteBufferEncoder)


}

package com.soldavo.android.di.koin.instance

// Members moved verbatim out of ResolutionContext (src/pending/java/com/soldavo/android/di/koin/instance/
// ResolutionContext.kt). They are library internals the shrinker merged into that class (appcompat's
// ResourceManagerInternal hooks, datatransport's EventInternal builder); no classId the app constructs
// reaches them.

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.core.graphics.ColorUtils
import androidx.appcompat.widget.ThemeUtils
import androidx.core.content.ContextCompat
import com.google.android.datatransport.runtime.AutoValue_EventInternal
import com.google.android.datatransport.runtime.EncodedPayload

class ResolutionContextLibraryRoles {
    // From ResolutionContext's companion object: appcompat's AppCompatDrawableManager hooks.

        @JvmStatic
        fun arrayContains(values: IntArray, value: Int): Boolean {
            // Linear scan. An empty array always gives false.
            for (candidate in values) {
                if (candidate == value) {
                    return true
                }
            }
            return false
        }

        /**
         * ColorStateList takes the first state set that matches, so the empty set must stay last
         * as the catch-all.
         */
        @JvmStatic
        fun createButtonColorStateList(context: Context, baseColor: Int): ColorStateList {
            val colors = IntArray(4)
            val highlightColor = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlHighlight)
            // The disabled color is always the disabled button color, whatever base color is
            // passed.
            colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal)
            val states = arrayOfNulls<IntArray>(4)
            states[0] = ThemeUtils.DISABLED_STATE_SET
            states[1] = ThemeUtils.PRESSED_STATE_SET
            // Pressed and focused both draw the highlight color over the base, so with base 0 they
            // show only the highlight.
            val pressedColor = ColorUtils.compositeColors(highlightColor, baseColor)
            states[2] = ThemeUtils.FOCUSED_STATE_SET
            val focusedColor = ColorUtils.compositeColors(highlightColor, baseColor)
            states[3] = ThemeUtils.EMPTY_STATE_SET
            colors[1] = pressedColor
            colors[2] = focusedColor
            colors[3] = baseColor
            return ColorStateList(states, colors)
        }

        /**
         * Builds the three RatingBar layers, each size by size pixels. Star drawables already at
         * that size are reused; any other drawable is rendered into a new ARGB_8888 bitmap.
         */
        @JvmStatic
        fun getRatingBarLayerDrawable(
            resourceManager: ResourceManagerInternal,
            context: Context,
            dimenRes: Int
        ): LayerDrawable {
            val size = context.resources.getDimensionPixelSize(dimenRes)
            val star = resourceManager.getDrawable(context, R.drawable.abc_star_black_48dp)
            val halfStar = resourceManager.getDrawable(context, R.drawable.abc_star_half_black_48dp)
            val background: BitmapDrawable
            val progress: BitmapDrawable
            if (star is BitmapDrawable && star.intrinsicWidth == size && star.intrinsicHeight == size) {
                background = star
                // progress wraps the same bitmap in a separate drawable, so its repeat tiling
                // below leaves background untiled.
                progress = BitmapDrawable(star.bitmap)
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                star!!.setBounds(0, 0, size, size)
                star.draw(canvas)
                background = BitmapDrawable(bitmap)
                progress = BitmapDrawable(bitmap)
            }
            // Repeating along x lets one star image fill the progress width as a row of stars. For
            // example, a width of three sizes shows three stars.
            progress.setTileModeX(Shader.TileMode.REPEAT)
            val secondaryProgress: BitmapDrawable
            if (halfStar is BitmapDrawable && halfStar.intrinsicWidth == size && halfStar.intrinsicHeight == size) {
                secondaryProgress = halfStar
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                halfStar!!.setBounds(0, 0, size, size)
                halfStar.draw(canvas)
                secondaryProgress = BitmapDrawable(bitmap)
            }
            val layerDrawable = LayerDrawable(arrayOf<Drawable>(background, secondaryProgress, progress))
            // These ids let the progress bar find its background, secondary and primary layers.
            // Changing them breaks rating display.
            layerDrawable.setId(0, android.R.id.background)
            layerDrawable.setId(1, android.R.id.secondaryProgress)
            layerDrawable.setId(2, android.R.id.progress)
            return layerDrawable
        }

        @JvmStatic
        fun setPorterDuffColorFilter(drawable: Drawable, color: Int, mode: PorterDuff.Mode?) {
            // mutate keeps the filter off other drawables that share this drawable's state. A null
            // mode falls back to the manager's default.
            drawable.mutate()
                .setColorFilter(
                    AppCompatDrawableManager.getPorterDuffColorFilter(
                        color,
                        mode ?: AppCompatDrawableManager.DEFAULT_MODE
                    )
                )
        }

    // Members of ResolutionContext itself: appcompat's tint lookup and datatransport's EventInternal builder.

    /**
     * The metadata map in parameters must be set before any entry is added; a null map throws
     * instead of creating one.
     */
    fun addMetadata(key: String?, value: String?) {
        val metadata = parameters as HashMap<String?, String?>?
            ?: throw IllegalStateException("Property \"autoMetadata\" has not been set")
        metadata[key] = value
    }

    fun build(): AutoValue_EventInternal {
        var missing = if (debugTag == null) " transportName" else ""
        if (scope == null) {
            missing += " encodedPayload"
        }
        if (clazz == null) {
            missing += " eventMillis"
        }
        if (qualifier == null) {
            missing += " uptimeMillis"
        }
        if (parameters == null) {
            missing += " autoMetadata"
        }
        if (!missing.isEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        return AutoValue_EventInternal(
            debugTag as String, logger as Int?, scope as EncodedPayload, clazz as Long,
            qualifier as Long, parameters as HashMap<*, *>
        )
    }

    /**
     * Order matters: the specific drawable checks run before the list lookups, and the spinner
     * case is excluded from the list lookups. Null means the drawable gets no tint.
     */
    fun getTintListForDrawableRes(context: Context, resId: Int): ColorStateList? {
        if (resId == R.drawable.abc_edit_text_material) {
            return ContextCompat.getColorStateList(context, R.color.abc_tint_edittext)
        }
        if (resId == 2131230916) {
            return ContextCompat.getColorStateList(context, R.color.abc_tint_switch_track)
        }
        if (resId == R.drawable.abc_switch_thumb_material) {
            val states = arrayOfNulls<IntArray>(3)
            val colors = IntArray(3)
            val thumbColors = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal)
            // A stateful theme list supplies the disabled and default thumb colors. Otherwise they
            // are derived from the single theme color.
            if (thumbColors != null && thumbColors.isStateful) {
                states[0] = ThemeUtils.DISABLED_STATE_SET
                colors[0] = thumbColors.getColorForState(states[0], 0)
                states[1] = ThemeUtils.CHECKED_STATE_SET
                colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated)
                states[2] = ThemeUtils.EMPTY_STATE_SET
                colors[2] = thumbColors.defaultColor
            } else {
                states[0] = ThemeUtils.DISABLED_STATE_SET
                colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
                states[1] = ThemeUtils.CHECKED_STATE_SET
                colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated)
                states[2] = ThemeUtils.EMPTY_STATE_SET
                colors[2] = ThemeUtils.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
            }
            return ColorStateList(states, colors)
        }
        if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            return createButtonColorStateList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorButtonNormal))
        }
        if (resId == R.drawable.abc_btn_borderless_material) {
            return createButtonColorStateList(context, 0)
        }
        if (resId == R.drawable.abc_btn_colored_material) {
            return createButtonColorStateList(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent))
        }
        // Both of these ids skip the list lookups and get the spinner tint.
        if (resId != 2131230911 && resId != R.drawable.abc_spinner_textfield_background_material) {
            // These lookups read the id lists set by the int-id constructor. Any other role has no
            // such arrays, and the casts would fail.
            if (arrayContains(scope as IntArray, resId)) {
                return ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal)
            }
            if (arrayContains(parameters as IntArray, resId)) {
                return ContextCompat.getColorStateList(context, R.color.abc_tint_default)
            }
            if (arrayContains(debugTag as IntArray, resId)) {
                return ContextCompat.getColorStateList(context, R.color.abc_tint_btn_checkable)
            }
            if (resId == R.drawable.abc_seekbar_thumb_material) {
                return ContextCompat.getColorStateList(context, R.color.abc_tint_seek_thumb)
            }
            return null
        }
        return ContextCompat.getColorStateList(context, R.color.abc_tint_spinner)
    }
}

/*
 * Two private Context and Bitmap extensions for leanback playback icons. One resolves the theme's
 * playback icon highlight color and falls back to the leanback default color. The other returns a
 * tinted copy of a bitmap.
 */
package com.soldavo.android.ui.leanback.glue

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue

import androidx.leanback.preference.R

private fun Context.getIconHighlightColor(): Int {
    val outValue = TypedValue()
    // With resolveRefs set to true, a color attribute that points to a resource reference ends up
    // as the final color value in data.
    return if (theme.resolveAttribute(R.attr.playbackControlsIconHighlightColor, outValue, true)) {
        outValue.data
    } else {
        resources.getColor(R.color.lb_playback_icon_highlight_no_theme)
    }
}

private fun Bitmap.createBitmap(colorFilter: Int): Bitmap {
    // The copy is mutable so that a Canvas can draw into it, and the original bitmap is left
    // unchanged.
    val copy = this.copy(config, true)

    Canvas(copy).apply {
        drawBitmap(
            this@createBitmap, 0f, 0f,
            Paint().apply {
                // SRC_ATOP keeps each source pixel's alpha, so the tint covers only opaque pixels
                // and transparent areas stay transparent.
                setColorFilter(PorterDuffColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP))
            }
        )
    }

    return copy
}

/*
 * Settings shared by thumbnail drawables; rect is scratch space that text measurement overwrites
 * on each bounds change.
 */
package com.soldavo.android.view

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint

data class ThumbnailDrawableConfig(
        val sashDrawable: Drawable?,
        val sashText: String?,
        val textPaint: TextPaint?,
        val sashTextOffset: Int,
        var sash: Boolean = false,
        val rect: Rect = Rect()
)

/*
 * Tints a drawable with one color: directly on Lollipop and later, and on earlier versions through
 * a wrapped, mutated copy.
 */
@file:JvmName("TintCompatKt")

package com.soldavo.android.ui.util

import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.graphics.drawable.DrawableCompat

fun tintDrawableCompat(drawable: Drawable, color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        DrawableCompat.setTint(drawable, color)
    } else {
        val wrapped = DrawableCompat.wrap(drawable)
        wrapped.mutate()
        DrawableCompat.setTint(wrapped, color)
    }
}

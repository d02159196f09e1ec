/*
 * Fits an ebook spread into the screen while keeping its aspect ratio. Returns the size and
 * whether width is the limiting side; a zero ebook side gives (0, 0, false).
 */
@file:JvmName("FixedLayoutDimensionUtilsKt")

package com.soldavo.android.util

import android.graphics.Point
import com.soldavo.android.bean.ebook.DisplayMetrics

fun determineSpreadSize(screenDimensions: Point, ebookDimensions: Point): DisplayMetrics {
    val displayMetrics: DisplayMetrics
    var spreadWidth: Int
    var spreadHeight: Int
    var widthBound = false

    if (ebookDimensions.x == 0 || ebookDimensions.y == 0) {
        return DisplayMetrics(0, 0, false)
    }

    // Landscape pages fit width first, while portrait and square pages fit height first, and
    // either falls back to the other side if it overflows. With integer division, a 1000x800
    // screen and a 1200x1100 ebook give a height of 916, which is too tall, so the result is
    // 872x800 and not width bound.
    if (ebookDimensions.x > ebookDimensions.y) {
        widthBound = true
        spreadWidth = screenDimensions.x
        spreadHeight = ebookDimensions.y * screenDimensions.x / ebookDimensions.x

        if (spreadHeight > screenDimensions.y) {
            widthBound = false
            spreadHeight = screenDimensions.y
            spreadWidth = ebookDimensions.x * screenDimensions.y / ebookDimensions.y
        }

    } else {
        spreadHeight = screenDimensions.y
        spreadWidth = ebookDimensions.x * screenDimensions.y / ebookDimensions.y
        if (spreadWidth > screenDimensions.x) {
            widthBound = true
            spreadWidth = screenDimensions.x
            spreadHeight = ebookDimensions.y * screenDimensions.x / ebookDimensions.x
        }
    }

    displayMetrics = DisplayMetrics(spreadWidth, spreadHeight, widthBound)

    return displayMetrics
}

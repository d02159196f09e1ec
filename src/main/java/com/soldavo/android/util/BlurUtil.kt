package com.soldavo.android.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

/**
 * Blurs a copy of bitmap with a box blur of the given radius (run twice across and down) and
 * darkens it with the overlay color, e.g. "#99000000". Null when the bitmap can't be copied.
 */
fun blurBitmap(bitmap: Bitmap, radius: Int, overlayColor: String = "#6f000000"): Bitmap? {
    val blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true) ?: return null
    val width = blurred.width
    val height = blurred.height
    val pixels = IntArray(width * height)
    blurred.getPixels(pixels, 0, width, 0, 0, width, height)
    repeat(2) {
        boxBlur(pixels, width, height, radius, 1, width)
        boxBlur(pixels, height, width, radius, width, 1)
    }
    blurred.setPixels(pixels, 0, width, 0, 0, width, height)
    Canvas(blurred).drawColor(Color.parseColor(overlayColor))
    return blurred
}

/**
 * The TV details background: the whole cover art scaled down to a quarter in each dimension,
 * blurred.
 */
fun blur(bitmap: Bitmap): Bitmap? {
    val width = bitmap.width / 4
    val height = bitmap.height / 4
    return blurBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), 20)
}

/**
 * One pass of a running-sum box blur along lines of length lineLength; step moves along a line,
 * lineStep from one line to the next. Pixels past the edge repeat the edge pixel.
 */
private fun boxBlur(pixels: IntArray, lineLength: Int, lineCount: Int, radius: Int, step: Int, lineStep: Int) {
    if (radius < 1 || lineLength < 2) return
    val window = 2 * radius + 1
    val line = IntArray(lineLength)
    for (l in 0 until lineCount) {
        val start = l * lineStep
        for (i in 0 until lineLength) line[i] = pixels[start + i * step]
        var a = 0; var r = 0; var g = 0; var b = 0
        for (i in -radius..radius) {
            val p = line[i.coerceIn(0, lineLength - 1)]
            a += p ushr 24; r += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
        }
        for (i in 0 until lineLength) {
            pixels[start + i * step] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
            val out = line[(i - radius).coerceIn(0, lineLength - 1)]
            val next = line[(i + radius + 1).coerceIn(0, lineLength - 1)]
            a += (next ushr 24) - (out ushr 24)
            r += ((next shr 16) and 0xff) - ((out shr 16) and 0xff)
            g += ((next shr 8) and 0xff) - ((out shr 8) and 0xff)
            b += (next and 0xff) - (out and 0xff)
        }
    }
}

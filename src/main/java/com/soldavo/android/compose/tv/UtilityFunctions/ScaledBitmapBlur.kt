/*
 * Shrinks the given bitmap by the scale factor and blurs the smaller copy through blurBitmap, as a
 * suspend function of a CoroutineScope. If blurring throws, a transparent bitmap of the same
 * reduced size is returned instead.
 */
package com.soldavo.android.compose.tv.UtilityFunctions

import android.graphics.Bitmap
import android.graphics.Canvas
import com.soldavo.android.util.blurBitmap
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

class ScaledBitmapBlur(private val bitmap: Bitmap) : suspend (CoroutineScope) -> Bitmap{
    override suspend fun invoke(coroutineScope: CoroutineScope): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // With scale 0.5, a 1920x1080 source becomes 960x540, and an odd side of 101 pixels rounds
        // to 51.
        val scaledWidth = (width * scale).roundToInt()
        val scaledHeight = (height * scale).roundToInt()
        var resizedBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false)
        try {
            // Pass in scaled full bitmap
          resizedBitmap = blurBitmap(resizedBitmap, blurRadius, color)!!
        } catch (e: Exception) {
            // A null result from blurBitmap also ends up here, through the non-null assertion.
            resizedBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(resizedBitmap)
            canvas.drawColor(0)
        }
        return resizedBitmap
    }
    private val scale = 0.5f
    private val blurRadius = 25
    private val color = "#99000000" // Darkness
}

package com.soldavo.android.ui.activity

import android.graphics.Bitmap
import androidx.palette.graphics.Palette

/**
 * Colour helper for cover art: the dominant colour of a bitmap, or null when it has none.
 */
class ArtHelper {
    fun getDominantColor(bitmap: Bitmap): Int? = Palette.from(bitmap).generate().dominantSwatch?.rgb

    companion object {
        val instance = ArtHelper()
    }
}

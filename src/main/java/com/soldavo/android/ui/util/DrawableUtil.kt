package com.soldavo.android.ui.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.palette.graphics.Palette
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Extension function that replicates the behaviour of [generatePalette] but generates the light/dark colors based
 * on the device's current theme
 */
fun Bitmap.generateDayNightPalette(block: (Drawable) -> Unit) {
    // Dark mode darkens the swatches, and light mode lightens them.
    generatePalette(Framework.deviceConfiguration.isAppInDarkMode(), block)
}

/**
 * Extension function that replicates the behaviour of [generatePalette] but forces the dark colors.
 */
fun Bitmap.generateDarkPalette(block: (Drawable) -> Unit) {
    generatePalette(true, block)
}

/**
 * Extension function that replicates the behaviour of [generatePalette] but forces the light colors.
 */
fun Bitmap.generateLightPalette(block: (Drawable) -> Unit) {
    generatePalette(false, block)
}

/**
 * Extension function that kicks off a coroutine to generate a palette using the supplied bitmap. From the dominant
 * colors in that bitmap a suitable background drawable are created that for use as content backgrounds. This function
 * uses color filters rather than color overlays to darken or lighten the palette drawable.
 *
 * @param darken defines whether the color filter should darken the swatch colors or lighten them
 * @param block the block to be executed once the proper palette has been generated
 */
fun Bitmap.generatePalette(darken: Boolean, block: (Drawable) -> Unit) {
    // Palette generation runs off the main thread. If anything in this block throws, the error is
    // swallowed and block is never invoked.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            val palette = Palette.Builder(this@generatePalette).generate()
            val context = Framework.instance.context

            // Fallback order is dark vibrant, then dark muted, then primary_color. The light color
            // below follows the same order, ending at primary_color_light.
            val dominantColor = (palette.getDarkVibrantSwatch()
                ?: palette.getDarkMutedSwatch())?.rgb ?: ContextCompat.getColor(context, R.color.primary_color)
            val lumColor = (palette.getLightVibrantSwatch()
                ?: palette.getLightMutedSwatch())?.rgb ?: ContextCompat.getColor(context, R.color.primary_color_light)

            // The dominant color starts at the top-right corner and fades to the light color at
            // the bottom-left.
            val drawable = GradientDrawable(
                GradientDrawable.Orientation.TR_BL,
                intArrayOf(
                    dominantColor,
                    lumColor
                )
            )

            // Alpha 0x3f (63 of 255, about 25%) black for darkening, or 0x8F (143, about 56%)
            // white for lightening.
            if (darken) {
                drawable.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        Color.parseColor("#3f000000"),
                        BlendModeCompat.DARKEN
                    )
                )
            } else {
                drawable.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        Color.parseColor("#8FFFFFFF"),
                        BlendModeCompat.LIGHTEN
                    )
                )
            }

            // Switches back to the main thread so block can safely update views.
            CoroutineScope(Dispatchers.Main).launch {
                block.invoke(drawable)
            }
        } catch (th: Throwable) {
        }
    }
}

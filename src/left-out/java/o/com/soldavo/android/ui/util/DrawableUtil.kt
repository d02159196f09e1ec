/*
 * Turns a bitmap's palette into a diagonal two-colour gradient and hands it to a callback. Colour
 * extraction runs on the Default dispatcher, and the callback is then posted to the Main
 * dispatcher. Any failure is swallowed, and in that case the callback is never called.
 */
package o.com.soldavo.android.ui.util

import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat

import com.soldavo.android.app.App

import androidx.core.graphics.BlendModeCompat
import androidx.palette.graphics.Palette
import androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun generatePalette(bitmap: Bitmap, forFixedWhiteText: Boolean, useDarkOverlay: Boolean, onGradientDrawable: (GradientDrawable) -> Unit) {
	// A new scope is made on each call and is not tied to any lifecycle, so the callback can run
	// after the caller has gone away.
	CoroutineScope(Dispatchers.Default).launch {
		try {
			Palette.Builder(bitmap).generate().let {
				val fallbackColor = App.getInstance()
				// The dark stop uses dark vibrant if present, otherwise dark muted, otherwise the
				// app's primary colour.
				val color1 = it.getDarkVibrantColor(
					it.getDarkMutedColor(
						ContextCompat.getColor(
							fallbackColor,
							com.soldavo.android.R.color.primary_color
						)
					)
				)

				// The light stop uses the same fallback chain with the light swatches and the
				// light primary colour.
				val color2 = it.getLightVibrantColor(
					it.getLightMutedColor(
						ContextCompat.getColor(
							fallbackColor,
							com.soldavo.android.R.color.primary_color_light
						)
					)
				)

				val gradient =
					GradientDrawable(GradientDrawable.Orientation.TR_BL, intArrayOf(color1, color2))

				val backgroundColor = ContextCompat.getColor(
					fallbackColor,
					if (forFixedWhiteText) com.soldavo.android.R.color.hoopla_surface_overlay
					else com.soldavo.android.R.color.hoopla_surface_card_a_eighty_percent
				)
				// DARKEN keeps the darker of the gradient and the overlay colour, while LIGHTEN
				// keeps the lighter, pulling the gradient toward that overlay.
				gradient.colorFilter = createBlendModeColorFilterCompat(
					backgroundColor,
					if (useDarkOverlay) BlendModeCompat.DARKEN else BlendModeCompat.LIGHTEN
				)

				CoroutineScope(Dispatchers.Main).launch {
					onGradientDrawable(gradient)
				}
			}
		} catch (t: Throwable) {
			// palette generation failures are ignored
		}
	}
}

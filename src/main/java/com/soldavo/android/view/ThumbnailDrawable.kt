/*
 * Draws a bitmap and, when the config's sash flag is on, a top-right corner sash with diagonal
 * text. onBoundsChange places the sash and sizes the shared text paint; draw then uses those
 * bounds, so bounds must be set before drawing.
 */
package com.soldavo.android.view

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable

class ThumbnailDrawable(resources: Resources?, bitmap: Bitmap?, val config: ThumbnailDrawableConfig)
    : BitmapDrawable(resources, bitmap) {

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        if (bitmap != null && config.sash && config.sashDrawable != null) {
            config.sashDrawable!!.draw(canvas)

            if (config.sashText != null && config.textPaint != null) {
                canvas.save()

                // The text centre sits at half the sash size, shifted right and up by half the
                // offset: a 100px sash with offset 12 gives 56px from the left edge and 44px from
                // the top.
                val centerX = (config.sashDrawable!!.bounds.left.toFloat()) + ((config.sashDrawable!!.intrinsicWidth + config.sashTextOffset) / 2f)
                val centerY = (config.sashDrawable!!.bounds.top.toFloat()) + ((config.sashDrawable!!.intrinsicHeight - config.sashTextOffset) / 2f)

                canvas.rotate(45f, centerX, centerY)
                canvas.drawText(config.sashText, centerX, centerY, config.textPaint)

                canvas.restore()
            }
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        config.sashDrawable?.let { sashDrawable ->
            val x = bounds.right
            val y = bounds.top
            sashDrawable.setBounds(x - sashDrawable.intrinsicWidth, y, x, y + sashDrawable.intrinsicHeight)

            config.sashText?.let { sashText ->
                config.textPaint?.let { textPaint ->
                    textPaint.getTextBounds(sashText, 0, sashText.length, config.rect)
                    // Shrink the text so it fits within the sash width
                    val scale = sashDrawable.intrinsicWidth.toFloat() / config.rect.width().toFloat()
                    if (scale < 1) {
                        // The paint is changed in place and never enlarged, so text that once
                        // shrank stays small for every drawable sharing this config.
                        textPaint.textSize *= scale
                    }
                }
            }
        }
    }

}

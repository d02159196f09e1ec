package com.soldavo.android.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet

import com.soldavo.android.R
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.ui.util.generateDayNightPalette

class ThumbnailImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ObservableImageView(context, attrs, defStyleAttr) {

    private val config: ThumbnailDrawableConfig

    init {
        val textPaint = TextPaint()
        textPaint.color = Color.argb(192, 255, 255, 255)
        textPaint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.argb(160, 0, 0, 0))
        textPaint.style = Paint.Style.FILL
        // Setting alpha after the color replaces the 192 alpha with fully opaque.
        textPaint.alpha = 255
        textPaint.isAntiAlias = true
        textPaint.textSize = resources.getDimensionPixelSize(R.dimen.demo_text_size).toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        // Density is truncated, so 1.5 gives an offset of 6px and 3.0 gives 18px.
        val density = resources.displayMetrics.density.toInt()

        config = ThumbnailDrawableConfig(resources.getDrawable(R.drawable.orange_sash_blank), resources.getString(R.string.demo), textPaint, density * 6)
        // A source set by the superclass constructor was stored unwrapped; wrap it now.
        val initial = drawable
        if (initial is BitmapDrawable) setImageDrawable(initial)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        // Only BitmapDrawables get the sash. Every wrapper shares one config, including its
        // mutable textPaint.
        // config is still unset while the superclass constructor runs.
        val cfg: ThumbnailDrawableConfig? = config
        super.setImageDrawable(if (drawable is BitmapDrawable && cfg != null) ThumbnailDrawable(resources, drawable.bitmap, cfg) else drawable)
    }

    /**
     * Fills this view's background with a palette colour taken from the loaded bitmap, so any
     * area the cover leaves uncovered matches it.
     */
    fun onBitmapDrawableLoaded(bitmap: android.graphics.Bitmap) {
        bitmap.generateDayNightPalette { background = it }
    }

    /**
     * Shows the kind's icon (a drawable resource id) until a cover is loaded into this view.
     */
    fun setThumbnailDrawableConfig(iconId: Int) {
        setImageResource(iconId)
    }

        fun setSashVisible(visible: Boolean) {
        // Nothing is invalidated here, so the change shows on the next draw.
        config.sash = visible
    }
}

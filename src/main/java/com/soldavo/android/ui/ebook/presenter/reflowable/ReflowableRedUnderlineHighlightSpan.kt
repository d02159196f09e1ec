package com.soldavo.android.ui.ebook.presenter.reflowable

import android.text.TextPaint
import android.text.style.UnderlineSpan

/**
 * UnderlineSpan.updateDrawState is only called as a fallback, so the coloured underline relies on
 * the hidden calls below.
 */
class ReflowableRedUnderlineHighlightSpan(val underlineColor: Int) : UnderlineSpan() {
    val underlineThickness: Float = 5f

    override fun updateDrawState(drawState: TextPaint) {
        val actualColor = underlineColor
        // Sets the underline colour and thickness through hidden TextPaint members; on failure a plain underline is applied
        try {
            drawState.javaClass.apply {
                this.getDeclaredField("underlineColor").apply {
                    this.isAccessible = true
                    this.setInt(drawState, actualColor)
                }
                this.getDeclaredMethod("setUnderlineText", Int::class.javaPrimitiveType, Float::class.javaPrimitiveType).invoke(drawState, actualColor, underlineThickness)
            }
        } catch (th: Throwable) {
            super.updateDrawState(drawState)
        }
    }
}

/*
 * Clickable span that draws its text in the given typeface and color, with no underline or
 * background highlight; a click only clears the clicked view's background.
 */
package com.soldavo.android.ui.widget

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class TextSpan(
    val typeface: Typeface,
    val color: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        widget.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The base styling runs first, so the settings below override its link color and
        // underline.
        super.updateDrawState(ds)
        ds.color = color
        ds.bgColor = Color.TRANSPARENT
        ds.typeface = typeface
        ds.isUnderlineText = false
    }
}

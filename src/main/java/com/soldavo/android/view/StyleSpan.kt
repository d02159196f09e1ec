/*
 * A clickable text span that paints its text in a fixed typeface and colour, white unless the
 * two-argument constructor sets one, with no underline and a transparent background.
 */
package com.soldavo.android.view

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class StyleSpan(val typeface: Typeface) : ClickableSpan() {
    var color: Int = Color.WHITE
        private set

    constructor(typeface: Typeface, color: Int) : this(typeface) {
        this.color = color
    }

    override fun onClick(widget: View) {
        widget.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The superclass call applies the link colour and underline first, so the assignments
        // below must come after it to take effect.
        super.updateDrawState(ds)

        ds.let {
            it.color = color
            it.bgColor = Color.TRANSPARENT
            it.typeface = typeface
            it.isUnderlineText = false
        }
    }

}

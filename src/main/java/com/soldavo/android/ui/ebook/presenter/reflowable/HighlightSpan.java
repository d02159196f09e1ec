/*
 * Character style that paints spanned text with a fixed foreground color and background color,
 * both given as packed color ints at construction.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public final class HighlightSpan extends CharacterStyle {

    public final int bgColor;
    public final int textColor;

    public HighlightSpan(int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
    }


    @Override
    public final void updateDrawState(final TextPaint textPaint) {
        // A null paint is ignored, so drawing stays unchanged.
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
        if (textPaint != null) {
            // Setting TextPaint.bgColor fills the area behind the spanned glyphs.
            textPaint.bgColor = bgColor;
        }
    }

}

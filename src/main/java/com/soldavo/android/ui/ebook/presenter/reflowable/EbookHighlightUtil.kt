/*
 * Wraps a string in a Spannable with one highlight span over its whole length, choosing the span
 * type and colour from the highlight style and a second colour from the theme.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.content.Context
import android.text.Spannable
import android.text.SpannableString

import com.soldavo.android.R

class EbookHighlightUtil {

    companion object {
        fun getHighlightedSpan(context: Context, text: String, theme: Theme, style: HighlightStyle): Spannable {
            val spannable = SpannableString(text)
            // STYLE_6 gets the red underline span. STYLE_2 to STYLE_5 map to their own colours,
            // and any other style uses style 1. GRAY and DARK read windowBackground, others
            // textColorPrimary, defaulting to 0.
            spannable.setSpan(
                if (style == HighlightStyle.STYLE_6)
                    ReflowableRedUnderlineHighlightSpan(context.resources.getColor(R.color.colorHighlightStyleRedUnderline))
                else
                    HighlightSpan(when (style) {
                        HighlightStyle.STYLE_2 -> context.resources.getColor(R.color.colorHighlightStyle2)
                        HighlightStyle.STYLE_3 -> context.resources.getColor(R.color.colorHighlightStyle3)
                        HighlightStyle.STYLE_4 -> context.resources.getColor(R.color.colorHighlightStyle4)
                        HighlightStyle.STYLE_5 -> context.resources.getColor(R.color.colorHighlightStyle5)
                        else                   -> context.resources.getColor(R.color.colorHighlightStyle1)
                    }, context.theme.obtainStyledAttributes(intArrayOf(if (theme == Theme.GRAY || theme == Theme.DARK) android.R.attr.windowBackground else android.R.attr.textColorPrimary)).getColor(0, 0)),
                0,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannable
        }
    }

}

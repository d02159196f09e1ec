/*
 * Builds a label that shows the availability text with an arrow icon at its end, tinted to match
 * the text color. Both short constructors pass through to the three-argument one, so init runs
 * once however the view is created. setExpanded later swaps only the arrow between its "less" and
 * "more" forms and leaves the text, style and padding from init alone.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.soldavo.android.R
import com.soldavo.android.ui.util.tintDrawableCompat

class AvailabilityView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : SemiboldTextView(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        val textColor: Int = ContextCompat.getColor(context, R.color.hoopla_text1)
        val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_expand_more_secondary_text_24dp)

        // If the drawable cannot be loaded, tinting is skipped and the label shows no icon.
        drawable?.let { tintDrawableCompat(it, textColor) }

        setTextColor(textColor)
        setTextAppearance(R.style.LabelMedium)
        gravity = Gravity.CENTER_VERTICAL
        setText(R.string.availability_label)
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        // Converts 5 dp to pixels. At density 2.0 this is 10 px, and toInt truncates any fraction.
        compoundDrawablePadding = (context.resources.displayMetrics.density * 5).toInt()
    }

    fun setExpanded(expanded: Boolean) {
        val drawable: Drawable? = if (expanded) {
            ContextCompat.getDrawable(context, R.drawable.ic_expand_less_secondary_text_24dp)
        } else {
            ContextCompat.getDrawable(context, R.drawable.ic_expand_more_secondary_text_24dp)
        }

        // Tints the swapped icon with the same color used in init, so the arrow keeps matching the
        // text.
        drawable?.let { tintDrawableCompat(it, ContextCompat.getColor(context, R.color.hoopla_text1)) }

        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }
}

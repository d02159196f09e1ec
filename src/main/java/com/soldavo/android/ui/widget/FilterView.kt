/*
 * Builds a filter label with a tinted icon at its start. The text, color, icon and padding are set
 * once in init, and nothing later changes them.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.soldavo.android.R
import com.soldavo.android.ui.util.tintDrawableCompat

class FilterView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : SemiboldTextView(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        val textColor: Int = ContextCompat.getColor(context, R.color.primary_text)
        val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_filter)

        // The !! throws NullPointerException during construction if the icon cannot be loaded.
        tintDrawableCompat(drawable!!, textColor)

        setTextColor(textColor)
        setTextAppearance(R.style.LabelMedium)
        gravity = Gravity.CENTER_VERTICAL
        setText(R.string.filter_label)
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        // Converts 10 dp to pixels, twice the gap AvailabilityView uses. At density 1.5 this gives
        // 15 px.
        compoundDrawablePadding = (context.resources.displayMetrics.density * 10).toInt()
    }
}

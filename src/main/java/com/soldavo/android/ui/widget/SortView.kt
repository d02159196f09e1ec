/*
 * Sort label whose text and left-hand sort icon are both tinted with the primary text color.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.soldavo.android.R
import com.soldavo.android.ui.util.tintDrawableCompat

class SortView : SemiboldTextView {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val color = ContextCompat.getColor(context, R.color.primary_text)
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_sort)
        // The non-null assertion requires the ic_sort resource to resolve; if it returns null,
        // construction throws.
        tintDrawableCompat(drawable!!, color)
        setTextColor(color)
        setTextAppearance(R.style.LabelMedium)
        gravity = Gravity.CENTER_VERTICAL
        setText(R.string.sort_label)

        val density = context.resources.displayMetrics.density

        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        // Converts 10 dp to pixels, truncating. A density of 2.625 gives 26.25, which becomes 26
        // px.
        compoundDrawablePadding = (density * 10).toInt()
    }

}

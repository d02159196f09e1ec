/*
 * Text view whose compound drawables follow its selected state. The two colors are resolved once
 * at construction, and every setSelected call tints each non-null drawable with the selected or
 * unselected color.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.soldavo.android.R
import com.soldavo.android.ui.util.tintDrawableCompat

class CompatBottomNavigationTextView : AppCompatTextView {

    private val unselectedColor: Int
    private val selectedColor: Int

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.textViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        unselectedColor = context.resources.getColor(android.R.color.tertiary_text_light)
        selectedColor = context.resources.getColor(R.color.primary)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // compoundDrawables holds the left, top, right and bottom drawables; unset ones are null
        // and skipped.
        val drawables = compoundDrawables
        for (drawable in drawables) {
            if (drawable != null) {
                tintDrawableCompat(drawable, if (selected) selectedColor else unselectedColor)
            }
        }
    }

}

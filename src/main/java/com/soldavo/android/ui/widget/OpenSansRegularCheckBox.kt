/*
 * Checkbox that applies the regular typeface from OpenSansTypeface after the superclass
 * constructor runs; the shorter constructors pass checkboxStyle as the default style attribute.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import com.soldavo.android.R
import com.soldavo.android.util.OpenSansTypeface

class OpenSansRegularCheckBox : AppCompatCheckBox {

    constructor(context: Context) : this(context, null, R.attr.checkboxStyle)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.checkboxStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setTypeface(OpenSansTypeface.getInstance(context).regular)
    }

}

/*
 * A SwitchCompat that sets the semibold OpenSans typeface after super runs, replacing any typeface
 * from XML; the one-argument constructor delegates to the two-argument one.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import com.soldavo.android.util.OpenSansTypeface

class SemiBoldSwitch: SwitchCompat {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val semiboldTypeface = OpenSansTypeface.getInstance(context).semibold
        setTypeface(semiboldTypeface)
    }
}

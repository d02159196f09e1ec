/*
 * A SwitchCompat whose track and thumb are replaced in the constructor after super runs, so these
 * drawables take the place of any set by style or XML.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.soldavo.android.R

class RegularSwitch : SwitchCompat {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Use the custom thumb + track drawables
        setTrackDrawable(ContextCompat.getDrawable(context, R.drawable.toggle_track))
        setThumbDrawable(ContextCompat.getDrawable(context, R.drawable.toggle_thumb))
    }
}

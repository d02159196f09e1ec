/*
 * A ConstraintLayout that can serve as snackbar content but takes no part in the snackbar's
 * content animations, because both animate callbacks do nothing.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import android.util.AttributeSet

class TwoOptionSnackBarLayout : ConstraintLayout, BaseTransientBottomBar.ContentViewCallback {

    /**
     * Both shorter constructors pass to the three-argument constructor, using 0 as the default
     * style attribute.
     */
    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun animateContentIn(delay: Int, duration: Int) {}

    override fun animateContentOut(delay: Int, duration: Int) {}

}

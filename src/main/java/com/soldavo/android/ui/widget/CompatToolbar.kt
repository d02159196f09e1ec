/*
 * Inflates the compat_toolbar layout into this LinearLayout and exposes its Toolbar for callers to
 * configure. It also builds a FadeInOutAnimator around the whole container, after inflation, so
 * both fields are ready once construction ends.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.soldavo.android.R
import com.soldavo.android.util.FadeInOutAnimator

class CompatToolbar
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    val animator: FadeInOutAnimator

    val toolbar: Toolbar

    init {
        View.inflate(context, R.layout.compat_toolbar, this)

        toolbar = findViewById(R.id.toolbar)
        animator = FadeInOutAnimator(this)
    }
}

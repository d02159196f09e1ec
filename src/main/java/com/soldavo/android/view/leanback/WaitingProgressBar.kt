package com.soldavo.android.view.leanback

import android.view.View
import android.view.ViewGroup
import com.soldavo.android.R

/** The title-loading spinner (R.id.loading_title_progress) that screens place inside [parentView]. */
class WaitingProgressBar(@JvmField val parentView: ViewGroup) {

    /** Hides the spinner; does nothing while it has not been inflated. */
    fun hideSpinner() {
        parentView.findViewById<View>(R.id.loading_title_progress)?.visibility = View.GONE
    }
}

/*
 * A tap hides the first view and lifts the text view's line cap to Int.MAX_VALUE, so the full text
 * shows.
 */
package com.soldavo.android.ui.util

import android.view.View
import android.widget.TextView

class ShowFullTextClickListener(
    @JvmField val nonPrimaryIsbnOrEan: View,
    @JvmField val committeesText: TextView) : View.OnClickListener {
    override fun onClick(view: View?) {
        nonPrimaryIsbnOrEan.visibility = View.GONE
        committeesText.maxLines = Int.MAX_VALUE
    }
}

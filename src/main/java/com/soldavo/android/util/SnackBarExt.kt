/*
 * Lets the snackbar message wrap to seven lines, and does nothing if the text view is missing.
 */
package com.soldavo.android.util

import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R

fun Snackbar.updateMaxLinesForHoopla() {
    view.findViewById<TextView?>(R.id.snackbar_text)?.let {
        it.maxLines = 7
    }
}

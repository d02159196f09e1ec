/*
 * Click handler that lifts a TextView's line limit so all its text shows and removes a second view
 * from layout. The two constructors differ only in argument order and in which of these steps runs
 * first.
 */
package o.com.soldavo.android.ui.util

import android.view.View
import android.widget.TextView

class CollapseClickListener(collapsibleView: View, textView: TextView) : View.OnClickListener {

    private val collapsibleView: View = collapsibleView
    private val textView: TextView = textView
    // Set by the (TextView, View) constructor: the text is expanded before the view is hidden
    private var expandFirst: Boolean = false

    constructor(textView: TextView, collapsibleView: View) : this(collapsibleView, textView) {
        expandFirst = true
    }

    /**
     * Both branches end in the same state; GONE also frees the space the collapsible view took in
     * layout.
     */
    override fun onClick(view: View) {
        if (expandFirst) {
            textView.maxLines = Int.MAX_VALUE
            collapsibleView.visibility = View.GONE
        } else {
            collapsibleView.visibility = View.GONE
            textView.maxLines = Int.MAX_VALUE
        }
    }
}

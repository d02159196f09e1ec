/*
 * A clickable button that inflates a text label and a hidden progress spinner. showSpinner makes
 * the text transparent, shows the spinner and stops clicks; hideSpinner restores the primary text
 * color and clickability.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.soldavo.android.R
import com.soldavo.android.R.styleable

class SpinnerButton : RelativeLayout {

    private val mText: String

    private val textView: TextView
    private val spinner: ProgressBar

    /**
     * Only an XML constructor exists, so the view must be inflated with attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        val themedContext = context.theme.obtainStyledAttributes(attrs, styleable.SpinnerButton, 0, 0)

        try {
            // Reads the first attribute of the SpinnerButton styleable; if it is unset, the
            // template turns null into the text "null".
            mText = "${themedContext.getString(0)}"
        } finally {
            themedContext.recycle()
        }

        View.inflate(context, R.layout.spinner_button, this)
        textView = findViewById<TextView>(R.id.retry_text_view)
        textView.text = mText
        spinner = findViewById<ProgressBar>(R.id.spinner)
        spinner.visibility = View.GONE
        isClickable = true
    }

    fun showSpinner() {
        // Transparent text still takes up its measured space, so the button keeps its size while
        // the spinner shows.
        textView.setTextColor(Color.TRANSPARENT)
        spinner.visibility = View.VISIBLE
        isClickable = false
    }

    fun hideSpinner() {
        textView.setTextColor(context.getColor(R.color.primary_color))
        spinner.visibility = View.GONE
        isClickable = true
    }
}

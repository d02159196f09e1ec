/*
 * Makes a LinearLayout's children act as one single-choice group. Each child added gets a click
 * listener that marks it selected, clears the previous selection and tells the listener the
 * child's id. select does the same from code, with notification optional.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class SingleSelectViewGroup : LinearLayout {

    fun interface OnItemSelectedListener {
        fun onItemSelected(id: Int)
    }

    private var onItemSelectedListener: OnItemSelectedListener? = null

    private var selectedView: View? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        onItemSelectedListener = listener
    }

    /**
     * findViewById searches descendants too, not only direct children; an id that is not found
     * does nothing.
     */
    fun select(id: Int, notify: Boolean) {
        val view = findViewById<View>(id)
        if (view != null) {
            onChildViewClicked(view, notify)
        }
    }

    fun onChildViewClicked(child: View, notify: Boolean) {
        // Selecting the current view again returns early, so no selection change happens and the
        // listener is not called.
        if (child == selectedView) {
            return
        }

        selectedView?.isSelected = false

        child.isSelected = true

        selectedView = child

        if (notify) {
            onItemSelectedListener?.onItemSelected(child.id)
        }
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child != null) {
            wrapChild(child)
        }
    }

    /**
     * Removed children lose the click listener that onViewAdded gave them.
     */
    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        child?.setOnClickListener(null)
    }

    private fun wrapChild(child: View) {
        child.setOnClickListener({ v -> onChildViewClicked(v, true) })
    }
}

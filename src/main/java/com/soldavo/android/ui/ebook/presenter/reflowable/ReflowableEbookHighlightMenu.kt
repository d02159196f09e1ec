/*
 * Popup that offers style choices and an add-note button for the highlight identified by cfi. A
 * style pick is reported through Callback only when cfi is not empty, and add-note dismisses the
 * popup before reporting. The offset and correction fields are fixed pixel values derived from the
 * screen density when the popup is built.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.soldavo.android.R
import com.soldavo.android.ui.widget.SingleSelectViewGroup

class ReflowableEbookHighlightMenu(context: Context, container: ViewGroup) : PopupWindow(context) {

    var callback: Callback? = null
    var cfi: String = ""
    /**
     * Initialised before the init block runs, so the preselection always uses STYLE_4; assigning
     * it later does not change the selected item.
     */
    var highlightStyle = HighlightStyle.STYLE_4
    val xCorrection: Int
    val defaultXOffset: Int
    val yCorrection: Int
    val defaultYOffset: Int

    init {
        val density = context.resources.displayMetrics.density

        // Resolved against the context theme to give the popup its background drawable.
        val indices = intArrayOf(R.attr.ebookReaderHighlightMenuBgDrawable)

        val v = LayoutInflater
        .from(context)
        .inflate(R.layout.ebook_highlight_menu, container, false)

    v.findViewById<SingleSelectViewGroup>(R.id.highlight_color_group).also { singleSelectViewGroup ->
        val id = when (highlightStyle) {
            HighlightStyle.STYLE_2 -> R.id.highlight_color_2
            HighlightStyle.STYLE_3 -> R.id.highlight_color_3
            HighlightStyle.STYLE_4 -> R.id.highlight_color_4
            HighlightStyle.STYLE_5 -> R.id.highlight_color_5
            HighlightStyle.STYLE_6 -> R.id.highlight_red_underline
            else -> R.id.highlight_color_1
        }
        singleSelectViewGroup.select(id, false)
        // Uses the same id-to-style mapping as the highlight fragment; unmatched ids report
        // STYLE_1.
        singleSelectViewGroup.setOnItemSelectedListener { id ->
            if (cfi.isNotEmpty()) callback?.onHighlightStyleChanged(
                cfi, when (id) {
                   R.id.highlight_color_2 -> HighlightStyle.STYLE_2
                    R.id.highlight_color_3 -> HighlightStyle.STYLE_3
                    R.id.highlight_color_4 -> HighlightStyle.STYLE_4
                    R.id.highlight_color_5 -> HighlightStyle.STYLE_5
                    R.id.highlight_red_underline -> HighlightStyle.STYLE_6
                    else -> HighlightStyle.STYLE_1
                }
            )
        }
    }

    v.findViewById<View>(R.id.add_note).run {
        // Dismisses first, then asks the callback to show details for the current cfi.
        setOnClickListener {dismiss(); callback?.onShowHighlightDetails(cfi) }
    }

    contentView = v
    // Touches outside the popup are delivered to the popup window.
    isOutsideTouchable = true
    setBackgroundDrawable(context.theme.obtainStyledAttributes(indices).getDrawable(0))
    width = ViewGroup.LayoutParams.WRAP_CONTENT
    height = ViewGroup.LayoutParams.WRAP_CONTENT

    // Density is converted to pixels; at density 2 this gives xCorrection 280, defaultXOffset 30,
    // yCorrection 160 and defaultYOffset 40.
    xCorrection = (280 * density / 2).toInt()
    defaultXOffset = (15 * density).toInt()
    yCorrection = (80 * density).toInt()
    defaultYOffset = (20 * density).toInt()
}

interface Callback {
    fun onHighlightStyleChanged(cfi: String, style: HighlightStyle)
    fun onShowHighlightDetails(cfi: String)
}
}

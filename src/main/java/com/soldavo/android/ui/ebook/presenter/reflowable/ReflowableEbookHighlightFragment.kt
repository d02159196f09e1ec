/*
 * Shows one highlight for viewing and editing: it reads a Highlight from the fragment arguments,
 * previews its snippet in the chosen style, lets the user pick another style and edit the note,
 * and passes the result to Callback on close, delete or save. The listeners all capture one local
 * highlight variable, so a style change replaces it with a copy that a later save or delete then
 * passes on. While shown, the system bars are made visible; onPause hides the keyboard and the
 * bars again.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.soldavo.android.R
import com.soldavo.android.ui.widget.SingleSelectViewGroup

import com.soldavo.android.ui.util.WindowUtils
import androidx.core.view.WindowCompat

class ReflowableEbookHighlightFragment : Fragment() {

    /**
     * Set by the host; while it is null, the close, delete and save buttons do nothing.
     */
    var callback: Callback? = null

    /**
     * Read when the view is created and on each style change, so it must be set before
     * onCreateView to affect the first preview.
     */
    var theme = Theme.LIGHT

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (context as? Activity)?.window?.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowCompat.setDecorFitsSystemWindows(this, true)
                insetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            } else {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }

        val view = inflater.inflate(R.layout.ebook_highlight, container, false)

        // Throws if the "EXTRA_HIGHLIGHT" argument is missing; it is a var because the listeners
        // below replace it with copies.
        var highlight = requireArguments().getSerializable("EXTRA_HIGHLIGHT") as Highlight

        view.findViewById<View>(R.id.close).setOnClickListener {
            callback?.closeHighlightView()
        }

        val snippet = view.findViewById<TextView>(R.id.snippet)
        val note = view.findViewById<EditText>(R.id.note)

        view.findViewById<SingleSelectViewGroup>(R.id.highlight_color_group).apply {
            // Any style not listed here falls back to the first colour; for example, STYLE_6
            // preselects the red underline.
            val id = when (highlight.decoration) {
                HighlightStyle.STYLE_2 -> R.id.highlight_color_2
                HighlightStyle.STYLE_3 -> R.id.highlight_color_3
                HighlightStyle.STYLE_4 -> R.id.highlight_color_4
                HighlightStyle.STYLE_5 -> R.id.highlight_color_5
                HighlightStyle.STYLE_6 -> R.id.highlight_red_underline
                else -> R.id.highlight_color_1
            }

            // This runs before the listener is attached, so the preselection does not rewrite
            // highlight or the snippet.
            select(id, false)

            setOnItemSelectedListener { id ->
                highlight = highlight.copy(decoration = when (id) {
                    R.id.highlight_color_2 -> HighlightStyle.STYLE_2
                    R.id.highlight_color_3 -> HighlightStyle.STYLE_3
                    R.id.highlight_color_4 -> HighlightStyle.STYLE_4
                    R.id.highlight_color_5 -> HighlightStyle.STYLE_5
                    R.id.highlight_red_underline -> HighlightStyle.STYLE_6
                    else -> HighlightStyle.STYLE_1
                })
                snippet.text = EbookHighlightUtil.getHighlightedSpan(context, highlight.snippet, theme, highlight.decoration)
            }
        }

        snippet.text = EbookHighlightUtil.getHighlightedSpan(view.context, highlight.snippet, theme, highlight.decoration)

        note.setText(highlight.note)

        view.findViewById<View>(R.id.delete).setOnClickListener {
            // Passes the current copy, which carries any style change but the note only as of the
            // last save.
            callback?.deleteHighlight(highlight)
        }

        view.findViewById<View>(R.id.save).setOnClickListener {
            // The edited note is copied only here, so closing or deleting drops unsaved note text.
            highlight = highlight.copy(note = note.text.toString())
            callback?.updateHighlight(highlight)
        }

        return view
    }

    override fun onPause() {
        super.onPause()

        // Failures are ignored, including the exception from context!! when the fragment is no
        // longer attached.
        try {
            (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view?.findViewById<View>(R.id.note)?.windowToken, 0)
        } catch (ignored: Throwable) {
        }

        // Reverses the bar changes made in onCreateView.
        WindowUtils.hideStatusAndNavigationBars((context as? Activity)?.window)
    }

    override fun onResume() {
        super.onResume()

        // After 500 ms, accessibility focus moves to the close button; the view is looked up again
        // because the fragment may have lost it by then.
        view?.postDelayed({ view?.findViewById<View>(R.id.close)?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null) }, 500)
    }

    interface Callback {
        fun closeHighlightView()
        fun deleteHighlight(highlight: Highlight)
        fun updateHighlight(highlight: Highlight)
    }
}

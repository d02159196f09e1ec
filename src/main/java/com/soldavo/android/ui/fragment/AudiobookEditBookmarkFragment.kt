/*
 * Shows one bookmark's label, timestamp and position and lets the user edit its note, save it or
 * delete it through a host Callback. The host should set bookmark, callback and background before
 * the view is created. The bookmark is written to the saved state bundle under "EXTRA_BOOKMARK",
 * and onCreateView prefers that copy when the fragment is recreated. populateViews fills the views
 * and wires the save and delete buttons, but only when a bookmark is present.
 */
package com.soldavo.android.ui.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.soldavo.android.R
import com.soldavo.android.audio.AudiobookBookmarkListItem
import com.soldavo.android.util.requestAccessibilityFocus
import com.soldavo.android.util.setAccessibilityHeadingRole

class AudiobookEditBookmarkFragment : Fragment() {
    var callback: Callback? = null
    var bookmark: AudiobookBookmarkListItem? = null
    /**
     * When this is null, the layout keeps its own background.
     */
    var background: Drawable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.audiobook_edit_bookmark, container, false)
        if (isAdded) {
            val decorView: View = requireActivity().window.decorView
            val root: View = view.findViewById(R.id.root)
            val statusBarShim: View? = view.findViewById(R.id.status_bar_shim)
            val navBarShim: View? = view.findViewById(R.id.nav_bar_shim)
            val navBarShimSideStart: View? = view.findViewById(R.id.nav_bar_shim_side_start)
            val navBarShimSideEnd: View? = view.findViewById(R.id.nav_bar_shim_side_end)
            // Size the shims to the system bar insets
            ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                statusBarShim?.let { it.layoutParams.height = bars.top; it.requestLayout() }
                navBarShim?.let { it.layoutParams.height = bars.bottom; it.requestLayout() }
                navBarShimSideStart?.let { it.layoutParams.width = bars.left; it.requestLayout() }
                navBarShimSideEnd?.let { it.layoutParams.width = bars.right; it.requestLayout() }
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
            // If root isn't attached yet, the listener waits for attachment, removes itself so it
            // runs only once, and then requests insets.
            if (root.isAttachedToWindow) {
                ViewCompat.requestApplyInsets(root)
            } else {
                root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                        ViewCompat.requestApplyInsets(v)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                    }
                })
            }
            ViewCompat.requestApplyInsets(decorView)
        }
        background?.also { view.background = it }
        // A saved copy takes precedence; with no bundle or no saved entry, the value the host set
        // is kept.
        bookmark = savedInstanceState?.getSerializable("EXTRA_BOOKMARK") as AudiobookBookmarkListItem? ?: bookmark
        // This runs only after the bookmark is resolved, so a recreated screen shows the restored
        // bookmark.
        populateViews(view)
        view.findViewById<View>(R.id.title).setAccessibilityHeadingRole()
        val back: View = view.findViewById(R.id.back)
        back.setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        requestAccessibilityFocus(back)
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is stored when there is no bookmark, so a later recreation relies on the host
        // setting it again.
        bookmark?.also { outState.putSerializable("EXTRA_BOOKMARK", it) }
    }

    fun populateViews(view: View) {
        // Without a bookmark, the text views stay as inflated and the save and delete buttons get
        // no listeners.
        val bookmark: AudiobookBookmarkListItem = this.bookmark ?: return
        try {
            val note: EditText = view.findViewById(R.id.note)
            view.findViewById<TextView>(R.id.label).text = bookmark.label
            view.findViewById<TextView>(R.id.timestamp_label).text = bookmark.timestampLabel
            view.findViewById<TextView>(R.id.position_label).text = bookmark.positionLabel
            // The note text is set through post, so it is applied only after this method and
            // onCreateView have returned.
            note.post { note.setText(bookmark.note) }
            view.findViewById<View>(R.id.save).setOnClickListener {
                // Save writes into the same bookmark object the host gave or restored, then passes
                // that object to onBookmarkUpdated.
                bookmark.note = note.text.toString()
                callback?.onBookmarkUpdated(bookmark)
            }
            view.findViewById<View>(R.id.delete).setOnClickListener {
                callback?.onBookmarkDeleted(bookmark)
            }
        } catch (th: Throwable) {
        }
    }

    interface Callback {
        fun onBookmarkUpdated(bookmark: AudiobookBookmarkListItem)
        fun onBookmarkDeleted(bookmark: AudiobookBookmarkListItem)
    }
}

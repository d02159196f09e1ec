/*
 * Shows an audiobook's chapters as a scrolling list with the current chapter marked, and reports a
 * tapped chapter through a lambda callback. The host should set chapters, currentChapterIndex,
 * callback and background before the view is created. ChapterAdapter reads chapters and
 * currentChapterIndex straight from the fragment on every bind, so changing them and notifying the
 * adapter field refreshes the rows. Shim views are sized to the system-bar insets. The back button
 * hands control to the activity's back dispatcher.
 */
package com.soldavo.android.ui.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.AudiobookChapter
import com.soldavo.android.util.formatTimeForAccessibility
import com.soldavo.android.util.requestAccessibilityFocus
import com.soldavo.android.util.setAccessibilityRoleButton

class AudiobookChapterListFragment : Fragment() {
    /**
     * This is called with the chapter bound to the tapped row.
     */
    var callback: ((AudiobookChapter) -> Unit)? = null
    var chapters: List<AudiobookChapter> = emptyList()
    /**
     * This is compared against adapter positions, so it is a zero-based index into chapters.
     */
    var currentChapterIndex: Int = 0
    /**
     * The field lets the host reach the live adapter to notify it of changes; it is null before
     * the view is created and after onDetach.
     */
    var adapter: ChapterAdapter? = null
    var background: Drawable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.audiobook_chapters_list, container, false)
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
        val back: View = view.findViewById(R.id.back)
        back.contentDescription = back.context.getString(R.string.navigate_back)
        back.setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        // Focus starts on back, so accessibility services announce the navigation control first.
        requestAccessibilityFocus(back)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val adapter = ChapterAdapter(this, recyclerView.context)
        this.adapter = adapter
        recyclerView.adapter = adapter
        // The list scrolls to three rows before the current chapter so it sits a few rows down.
        // For example, index 10 targets 7, while index 2 gives -1, which clamps to 0.
        val i: Int = currentChapterIndex - 3
        recyclerView.scrollToPosition(if (i > -1) i else 0)
        // When no background is supplied, the layout's own background is kept.
        background?.also { view.background = it }
        return view
    }

    override fun onDetach() {
        super.onDetach()
        adapter = null
    }

    class ChapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val chapterDuration: TextView = view.findViewById(R.id.duration)
        val chapterName: TextView = view.findViewById(R.id.label)
        val marker: View = view.findViewById(R.id.marker)
    }

    /**
     * The adapter holds the fragment itself rather than a copy of its data, so the count and rows
     * follow the fragment's fields at bind time.
     */
    class ChapterAdapter(
        private val fragment: AudiobookChapterListFragment,
        context: Context
    ) : RecyclerView.Adapter<ChapterViewHolder>() {

        /**
         * This colour is used only for rows with an even position.
         */
        private val evenBgColor: Int = ContextCompat.getColor(context, R.color.ab_player_chapter_list_bg)
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getItemCount(): Int = fragment.chapters.size

        override fun onBindViewHolder(holder: ChapterViewHolder, position: Int) {
            val chapter: AudiobookChapter = fragment.chapters[position]
            // Exactly one row is marked, or none if currentChapterIndex is outside 0 until
            // chapters.size.
            val selected: Boolean = position == fragment.currentChapterIndex
            holder.marker.visibility = if (selected) View.VISIBLE else View.GONE
            holder.chapterName.text = chapter.title
            val formattedDuration: String = chapter.formattedDuration
            holder.chapterDuration.text = formattedDuration
            holder.itemView.setBackgroundColor(
                if (position % 2 != 0) 0 else evenBgColor
            )
            // The lambda captures the chapter for this bind, and each rebind of the recycled view
            // replaces the listener.
            holder.itemView.setOnClickListener { fragment.callback?.invoke(chapter) }
            val accessibilityLabel = StringBuilder()
            accessibilityLabel.append(chapter.title)
            // The spoken duration is added only when there is visible duration text and a positive
            // length. A chapter with a duration of 0 is read as its title alone.
            if (formattedDuration.isNotBlank() && chapter.chapterDuration > 0) {
                accessibilityLabel.append(", ")
                    .append(holder.itemView.context.formatTimeForAccessibility(chapter.chapterDuration))
            }
            holder.itemView.contentDescription = accessibilityLabel.toString()
            // isSelected exposes the marked row to accessibility as well as to selector states.
            holder.itemView.isSelected = selected
            holder.itemView.setAccessibilityRoleButton(null)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterViewHolder {
            return ChapterViewHolder(inflater.inflate(R.layout.audiobook_chapter_list_item, parent, false))
        }
    }
}

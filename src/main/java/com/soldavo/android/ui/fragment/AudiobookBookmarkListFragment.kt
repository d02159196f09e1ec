/*
 * Shows an audiobook's bookmarks in a RecyclerView, or an empty-state text when there are none,
 * and forwards the user's choices to a host-supplied Callback. The host sets drawable, bookmarks,
 * hasChapters and callback, then pushes later changes through onAudiobookBookmarkListItems. The
 * inner adapter reads the fragment's bookmarks and hasChapters fields at bind time, so replacing
 * them and calling notifyDataSetChanged refreshes the rows. The fragment never sorts anything
 * itself: the sort dialog's chosen index goes out through onSort, and the stored sortTypeOrdinal
 * only preselects that dialog.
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
import com.soldavo.android.audio.AudiobookBookmarkListItem
import com.soldavo.android.audio.AudiobookBookmarkSortType
import com.soldavo.android.ui.bottomsheet.RadioGroupBottomSheetDialog
import com.soldavo.android.util.requestAccessibilityFocus
import com.soldavo.android.util.setAccessibilityHeadingRole

class AudiobookBookmarkListFragment : Fragment() {

    /**
     * Applied as the root background only in onCreateView, so setting it after the view exists has
     * no visible effect.
     */
    var drawable: Drawable? = null
    /**
     * Shared with the adapter, which indexes into this list on every bind rather than keeping its
     * own copy.
     */
    var bookmarks: List<AudiobookBookmarkListItem> = emptyList()
    var hasChapters: Boolean = false
    var callback: Callback? = null
    private var bookmarkAdapter: AudioBookBookmarkAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyText: TextView
    /**
     * An index into AudiobookBookmarkSortType.values(), which is the same order the sort dialog
     * lists and maps back from.
     */
    internal var sortTypeOrdinal: Int = AudiobookBookmarkSortType.RECENT.ordinal

    /**
     * Touches lateinit views, so it must only run after onCreateView has assigned recyclerView and
     * emptyText.
     */
    private fun displayEmptyStateText() {
        recyclerView.visibility = View.GONE
        emptyText.visibility = View.VISIBLE
    }

    /**
     * Stores the new data first, so a call made before the view exists is picked up when
     * onCreateView reads these fields.
     */
    fun onAudiobookBookmarkListItems(
        bookmarks: List<AudiobookBookmarkListItem>,
        hasChapters: Boolean,
        sortType: AudiobookBookmarkSortType
    ) {
        this.sortTypeOrdinal = sortType.ordinal
        this.bookmarks = bookmarks
        this.hasChapters = hasChapters

        // The adapter is non-null only once onCreateView has run, which also means the lateinit
        // views are set.
        if (bookmarkAdapter != null) {
            if (bookmarks.isEmpty()) {
                displayEmptyStateText()
            } else {
                // An earlier empty update may have hidden the list, so a non-empty update restores
                // both visibilities before refreshing.
                recyclerView.visibility = View.VISIBLE
                emptyText.visibility = View.GONE
                bookmarkAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.audio_book_bookmark_list_layout, container, false)
        // requireActivity would throw if the fragment were not attached, so inset handling is
        // skipped in that case.
        if (isAdded) {
            val decorView = requireActivity().window.decorView
            val rootLayout = root.findViewById<View>(R.id.root)
            val statusShim = root.findViewById<View>(R.id.status_bar_shim)
            val navigationShim = root.findViewById<View>(R.id.nav_bar_shim)
            val navigationShimSideStart = root.findViewById<View>(R.id.nav_bar_shim_side_start)
            val navigationShimSideEnd = root.findViewById<View>(R.id.nav_bar_shim_side_end)
            // Size the bar shims to the system bar insets
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { _, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Each shim is handled through ?.let, so any shim the layout lacks is skipped.
                // Each one is sized to the matching system bar edge.
                statusShim?.let { it.layoutParams = it.layoutParams.apply { height = bars.top } }
                navigationShim?.let { it.layoutParams = it.layoutParams.apply { height = bars.bottom } }
                navigationShimSideStart?.let { it.layoutParams = it.layoutParams.apply { width = bars.left } }
                navigationShimSideEnd?.let { it.layoutParams = it.layoutParams.apply { width = bars.right } }
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
            // An inset request has no effect on a detached view, so it is deferred until attach.
            // The listener removes itself, so this runs only once.
            if (rootLayout.isAttachedToWindow) {
                ViewCompat.requestApplyInsets(rootLayout)
            } else {
                rootLayout.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                        ViewCompat.requestApplyInsets(v)
                    }

                    override fun onViewDetachedFromWindow(v: View) = Unit
                })
            }
            ViewCompat.requestApplyInsets(decorView)
        }
        // Creating the adapter here is what lets onAudiobookBookmarkListItems start refreshing the
        // list instead of only storing data.
        bookmarkAdapter = AudioBookBookmarkAdapter(root.context)
        emptyText = root.findViewById(R.id.empty_text)
        recyclerView = root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@AudiobookBookmarkListFragment.context)
            adapter = bookmarkAdapter
        }
        root.findViewById<View>(R.id.title).setAccessibilityHeadingRole()
        root.findViewById<View>(R.id.back).run {
            setOnClickListener {
                activity?.supportFragmentManager?.popBackStack()
            }
            requestAccessibilityFocus()
        }
        root.findViewById<View>(R.id.sort).setOnClickListener {
            // Labels are taken in enum declaration order, so dialog index i maps back to
            // values()[i] in the selection lambda below.
            val labelAndContentDescription = AudiobookBookmarkSortType.values().map { it.labelAndContentDescription }
            activity?.also {
                RadioGroupBottomSheetDialog(
                    it,
                    getString(R.string.sort_label),
                    labelAndContentDescription,
                    sortTypeOrdinal,
                    R.layout.audiobook_radio_group_single_select_view,
                    R.layout.audiobook_app_compat_radio_button,
                    { index ->
                        callback?.onSort(AudiobookBookmarkSortType.values()[index])
                    }
                ).show()
            }
        }
        drawable?.apply {
            root.background = this
        }

        // Only the empty case is set here; with items present, the list and text keep the
        // visibility they were inflated with.
        if (bookmarks.isEmpty()) {
            displayEmptyStateText()
        }
        return root
    }

    inner class AudioBookBookmarkAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Resolved once per adapter and used for even-numbered rows.
         */
        private val evenBgColor = ContextCompat.getColor(context, R.color.ab_player_chapter_list_bg)

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val label: TextView = view.findViewById(R.id.label)
            val timestampLabel: TextView = view.findViewById(R.id.timestamp_label)
            val positionLabel: TextView = view.findViewById(R.id.position_label)
            val actionButton: View = view.findViewById(R.id.edit)
            val note: TextView = view.findViewById(R.id.note)
        }

        override fun getItemCount(): Int {
            return bookmarks.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.audio_book_bookmark_list_item,
                    parent,
                    false
                )
            )
                .apply {
                    // Label visibility is set when the holder is created and again on every
                    // bind, so recycled holders follow the current hasChapters value.
                    if (!hasChapters) {
                        // Hides the label on fresh holders when there are no chapters;
                        // onBindViewHolder sets it again for recycled holders.
                        itemView.findViewById<View>(R.id.label).visibility = View.GONE
                    }
                }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ViewHolder
            val listItem = bookmarks[position]
            val label = listItem.label
            viewHolder.label.text = label
            viewHolder.label.visibility = if (hasChapters) View.VISIBLE else View.GONE
            val timestampLabel = listItem.timestampLabel
            viewHolder.timestampLabel.text = timestampLabel
            val positionLabel = listItem.positionLabel
            viewHolder.positionLabel.text = positionLabel
            // Builds the spoken description from the non-blank parts, each ending in ". ". For
            // example, label "Chapter 2", position "12:30" and an empty timestamp and note give
            // "Chapter 2. 12:30. ", followed by the seek hint string.
            val stringBuilder = StringBuilder()
            if (label.isNotBlank()) {
                stringBuilder.append("${label}. ")
            }
            if (positionLabel.isNotBlank()) {
                stringBuilder.append("${positionLabel}. ")
            }
            if (timestampLabel.isNotBlank()) {
                stringBuilder.append("${timestampLabel}. ")
            }
            val note = listItem.note
            if (note.isNotBlank()) {
                stringBuilder.append(viewHolder.itemView.context.getString(R.string.note_label) + ": $note. ")
            }
            viewHolder.itemView.contentDescription =
                stringBuilder.append(viewHolder.itemView.context.getString(R.string.bookmark_seek_content_description))
                    .toString()
            // Selecting a row reports the bookmark's seconds to the host and then closes this list
            // by popping the back stack.
            viewHolder.itemView.setOnClickListener {
                callback?.onSeek(listItem.seconds)
                activity?.supportFragmentManager?.popBackStack()
            }
            viewHolder.actionButton.setOnClickListener {
                callback?.onEditBookmark(listItem)
            }
            viewHolder.itemView.setBackgroundColor(
                if (position % 2 == 0) {
                    evenBgColor
                } else {
                    0
                }
            )
            val blank = note.isBlank()
            // A blank note shows placeholder text, but it adds nothing to the content description
            // built above.
            if (blank) {
                viewHolder.note.setText(R.string.ab_list_item_note_empty_text)
            } else {
                viewHolder.note.text = note
            }
        }
    }

    /**
     * Implemented by the host to act on list events; each call is skipped while callback is null.
     */
    interface Callback {
        fun onEditBookmark(bookmarkListItem: AudiobookBookmarkListItem)
        /**
         * Receives AudiobookBookmarkListItem.seconds from the tapped row.
         */
        fun onSeek(position: Int)
        fun onSort(sortType: AudiobookBookmarkSortType)
    }
}

/*
 * Shows a tabbed navigation panel for a reflowable ebook with contents, bookmarks and highlights
 * pages, each a RecyclerView built in code by an inline PagerAdapter. The adapters read the
 * fragment's public chapters, bookmarks and highlights lists directly by position and forward taps
 * to callback. The bookmarks and highlights lists are flat sequences of Heading rows, item rows
 * and Divider markers. Those two pages store their list and empty-hint group in fields, so the
 * updateVisibilityFor methods can swap between them whenever a list changes. On resume it waits,
 * then moves accessibility focus to the close button; on pause it hides the system bars.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.accessibility.AccessibilityNodeInfo
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.soldavo.android.R
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.ui.util.WindowUtils
import kotlinx.coroutines.delay

class ReflowableEbookNavigationFragment : Fragment() {

    /**
     * Flat row lists of Heading, item and Divider entries that the adapters index into directly,
     * so after changing one, call the matching updateVisibility method and notify that page's
     * adapter.
     */
    val bookmarks = ArrayList<Any>()
    val highlights = ArrayList<Any>()

    private var theme = Theme.LIGHT
    /**
     * Read by TocAdapter by position; each chapter's depth serves as both its view type and its
     * indent level.
     */
    var chapters: List<Chapter> = emptyList()

    /**
     * Set only when the matching pager page is built and cleared in onDestroy, so they are null
     * outside that span and every use goes through a safe call.
     */
    var bookmarksRecyclerView: RecyclerView? = null
    var bookmarksEmptyViewsGroup: Group? = null
    var highlightsRecyclerView: RecyclerView? = null
    var highlightsEmptyViewsGroup: Group? = null

    /**
     * While null, close, selection and edit taps do nothing, bookmark deletion still changes the
     * local list, and onResume treats TalkBack as off.
     */
    var callback: ReflowableBookPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ebook_navigation, container, false)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        // instantiateItem returns the page view itself as the key object, which is why
        // isViewFromObject compares by identity and destroyItem casts the key back to a View.
        viewPager.adapter = object : PagerAdapter() {
            // Contents, bookmarks and highlights; the last two show a hint while their list is empty.
            val titles = intArrayOf(R.string.ebook_contents, R.string.ebook_bookmarks, R.string.ebook_highlights)

            override fun getCount() = titles.size

            override fun getPageTitle(position: Int): CharSequence = getString(titles[position])

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val context = container.context
                val page = ConstraintLayout(context)
                val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
                page.addView(list, ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                // Position 0 is the contents page and has no empty hint; positions 1 and 2 get a
                // hint wrapped in a Group.
                if (position == 0) {
                    list.adapter = TocAdapter(this@ReflowableEbookNavigationFragment)
                } else {
                    val hint = RegularTextView(context).apply {
                        // A Group references its members by id, so the hint needs a generated id
                        // before the Group is built.
                        id = View.generateViewId()
                        gravity = Gravity.CENTER
                        setText(if (position == 1) R.string.ebook_bookmarks_panel_instructions else R.string.ebook_highlights_panel_instructions)
                    }
                    page.addView(hint, ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                        // Constraining to both the parent's top and bottom centers the hint
                        // vertically in the page.
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    })
                    // Toggling this Group's visibility shows or hides the hint; it only takes
                    // effect once added to the ConstraintLayout.
                    val emptyViews = Group(context).apply { referencedIds = intArrayOf(hint.id) }
                    page.addView(emptyViews)
                    if (position == 1) {
                        list.adapter = BookmarksAdapter(this@ReflowableEbookNavigationFragment)
                        // Storing the views lets later list changes switch between list and hint;
                        // the immediate update applies the current list state to the new page,
                        // including when the pager rebuilds it.
                        bookmarksRecyclerView = list
                        bookmarksEmptyViewsGroup = emptyViews
                        updateVisibilityForBookmarkViews()
                    } else {
                        list.adapter = HighlightsAdapter(this@ReflowableEbookNavigationFragment)
                        highlightsRecyclerView = list
                        highlightsEmptyViewsGroup = emptyViews
                        updateVisibilityForHighlightViews()
                    }
                }
                // The adapter, not the ViewPager, is responsible for adding the page to the
                // container.
                container.addView(page)
                return page
            }
        }
        // Tab labels come from getPageTitle, so the tab order follows titles.
        tabLayout.setupWithViewPager(viewPager)
        view.findViewById<View>(R.id.close).setOnClickListener {
            callback?.closeEbookNavigationView()
        }
        return view
    }

    /**
     * Clearing the stored page views turns later visibility updates into no-ops.
     */
    override fun onDestroy() {
        super.onDestroy()
        bookmarksRecyclerView = null
        bookmarksEmptyViewsGroup = null
        highlightsRecyclerView = null
        highlightsEmptyViewsGroup = null
    }

    override fun onPause() {
        super.onPause()

        // The window is reached only when the context is an Activity; otherwise null is passed on.
        WindowUtils.hideStatusAndNavigationBars((context as? Activity)?.window)
    }

    override fun onResume() {
        super.onResume()

        launchUICoroutine {
            // wait briefly before moving focus
            delay(500)

            // After the delay the fragment may have lost its view or detached, so the coroutine
            // quietly stops in either case.
            val rootView = view ?: return@launchUICoroutine
            val context = this@ReflowableEbookNavigationFragment.context ?: return@launchUICoroutine

            // The container focus step runs only when the is_google_platform flag is false and
            // callback reports TalkBack on; the close-button step below runs whenever the view and
            // context are still present.
            if (!context.resources.getBoolean(R.bool.is_google_platform)) {
                if (callback?.isTalkbackEnabled() == true) {
                    rootView.findViewById<View>(R.id.ebook_navigation_container)?.let {
                        // requestFocus is refused in touch mode unless the view is focusable in
                        // touch mode, so the flag is raised only around the call and lowered again
                        // afterwards.
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                        it.isFocusableInTouchMode = false
                    }
                }
            }

            // ACTION_ACCESSIBILITY_FOCUS moves the screen reader's cursor to the close button
            // without changing input focus.
            rootView.findViewById<View>(R.id.close)?.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        }
    }

    /**
     * Shows the list when it holds at least one row and the hint otherwise; headings count as
     * rows, which is why refreshGroup drops headings whose group has emptied.
     */
    fun updateVisibilityForBookmarkViews() {
        if (bookmarks.isEmpty()) {
            bookmarksRecyclerView?.visibility = View.GONE
            bookmarksEmptyViewsGroup?.visibility = View.VISIBLE
        } else {
            bookmarksRecyclerView?.visibility = View.VISIBLE
            bookmarksEmptyViewsGroup?.visibility = View.GONE
        }
    }

    /**
     * Same switch for highlights; before that page exists both fields are null and the call does
     * nothing.
     */
    fun updateVisibilityForHighlightViews() {
        if (highlights.isEmpty()) {
            highlightsRecyclerView?.visibility = View.GONE
            highlightsEmptyViewsGroup?.visibility = View.VISIBLE
        } else {
            highlightsRecyclerView?.visibility = View.VISIBLE
            highlightsEmptyViewsGroup?.visibility = View.GONE
        }
    }

    /**
     * Declares the close, TalkBack query, selection, deletion and edit events; the fragment's
     * click handlers raise methods of the same names on callback.
     */
    interface Callback {
        fun closeEbookNavigationView()
        fun isTalkbackEnabled(): Boolean
        fun onBookmarkSelected(bookmarkItem: BookmarkListItem)
        fun onBookmarkDeleted(bookmarkItem: BookmarkListItem)
        fun onChapterSelected(chapter: Chapter)
        fun onEditHighlightSelected(highlightItem: HighlightListItem)
        fun onHighlightSelected(highlightItem: HighlightListItem)
    }

    /**
     * A contents row is a single text view, so the holder wraps it directly.
     */
    class TocViewHolder(val label: AppCompatTextView) : RecyclerView.ViewHolder(label)

    /**
     * Used for header, bookmark and divider rows alike; ids absent from a row's view come back
     * null, and binding touches only the fields that fit the row's item type.
     */
    class BookmarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val delete = itemView.findViewById<View>(R.id.delete)
        val locationLabel = itemView.findViewById<TextView>(R.id.location_label)
        val timeLabel = itemView.findViewById<TextView>(R.id.time_label)
        val snippet = itemView.findViewById<TextView>(R.id.snippet)
        val chapterLabel = itemView.findViewById<TextView>(R.id.chapter_label)
        val countLabel = itemView.findViewById<TextView>(R.id.count_label)
    }

    /**
     * Same shape for all three highlight row types; only the fields matching the bound item are
     * touched.
     */
    class HighlightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val highlightRule = itemView.findViewById<View>(R.id.highlight_rule)
        val edit = itemView.findViewById<View>(R.id.edit)
        val locationLabel = itemView.findViewById<TextView>(R.id.location_label)
        val timestampLabel = itemView.findViewById<TextView>(R.id.timestamp_label)
        val highlightedText = itemView.findViewById<TextView>(R.id.highlighted_text)
        val note = itemView.findViewById<TextView>(R.id.note)
        val addNoteButton = itemView.findViewById<TextView>(R.id.add_note)
        val chapterLabel = itemView.findViewById<TextView>(R.id.chapter_label)
        val countLabel = itemView.findViewById<TextView>(R.id.count_label)
    }

    /**
     * count is kept as text and shown in parentheses, so Heading("Chapter 3", "2") reads "(2)";
     * refreshGroup rewrites it after bookmark deletions.
     */
    data class Heading(val label: String, val count: String)

    /** A plain divider row after each group. */
    object Divider

    class TocAdapter(private val fragment: ReflowableEbookNavigationFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Resources are read through context!!, so the adapter must be built while the fragment is
         * attached, as it is from instantiateItem; paddingRL is also the indent step per level.
         */
        private val paddingRL = fragment.context!!.resources.getDimensionPixelOffset(R.dimen.ebook_menu_view_margin)
        /**
         * Scaled by the full density, so 2.0 gives 30px and 2.75 gives 41px.
         */
        private val paddingTB = (fragment.context!!.resources.displayMetrics.density * 15).toInt() // 15dp
        private val primaryTextColor: Int
        private val secondaryTextColor: Int

        init {
            // Both colors are resolved from the current theme in one call; getColor falls back to
            // 0 when an attribute is missing, and the TypedArray is recycled right after.
            val typedArray =
                    fragment.context!!.theme.obtainStyledAttributes(intArrayOf(R.attr.ebookTextColorPrimary, R.attr.ebookTextColorSecondary))
            primaryTextColor = typedArray.getColor(0, 0)
            secondaryTextColor = typedArray.getColor(1, 0)
            typedArray.recycle()
        }

        override fun getItemViewType(position: Int): Int {
            // Using depth as the view type gives each depth its own recycled views and lets
            // onCreateViewHolder style by depth.
            return fragment.chapters[position].depth
        }

        override fun getItemCount(): Int {
            return fragment.chapters.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as TocViewHolder
            val chapter = fragment.chapters[position]
            val title = chapter.title
            holder.label.text = title
            // The click hands the bound chapter itself to the callback.
            holder.label.setOnClickListener {
                fragment.callback?.onChapterSelected(chapter)
            }
            holder.label.setAccessibilityRoleButton(null)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Depth 0 rows are semibold in the primary color; every deeper level is regular in the
            // secondary color.
            val textView = if (viewType == 0) {
                SemiboldTextView(fragment.context)
            } else {
                RegularTextView(fragment.context)
            }

            textView.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            // Left padding grows one step per level: with paddingRL of 16px a depth-2 row starts
            // at 48px, while the right side stays at 16px.
            textView.setPadding((viewType + 1) * paddingRL, paddingTB, paddingRL, paddingTB)
            textView.isClickable = true
            textView.setTextAppearance(R.style.TitleMedium)
            textView.setTextColor(if (viewType == 0) primaryTextColor else secondaryTextColor)
            textView.isClickable = true
            textView.isFocusable = true

            return TocViewHolder(textView)
        }
    }

    class BookmarksAdapter(private val fragment: ReflowableEbookNavigationFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val dividerParams: ViewGroup.MarginLayoutParams
        private val layoutInflater: LayoutInflater
        private val tertiaryTextColor: Int

        init {
            // The divider is 2px tall, inset like the list items and spaced 10dp below the row
            // above; this one params object is shared by every divider view.
            dividerParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, 2).apply {
                marginStart = fragment.resources.getDimensionPixelOffset(R.dimen.ebook_list_item_margin_start)
                marginEnd = fragment.resources.getDimensionPixelOffset(R.dimen.ebook_menu_view_margin)
                topMargin = (10 * fragment.resources.displayMetrics.density).toInt()
            }
            layoutInflater = LayoutInflater.from(fragment.context)
            // Divider rows are painted in this color, which falls back to 0 when the theme lacks
            // the attribute.
            val ta = fragment.context!!.theme.obtainStyledAttributes(intArrayOf(R.attr.ebookTextColorTertiary))
            tertiaryTextColor = ta.getColor(0, 0)
            ta.recycle()
        }

        /**
         * View type matches on the exact runtime class, so subclasses of Heading fall through to
         * type 1. Items that are the Divider object become type 2, a plain divider
         * row.
         */
        override fun getItemViewType(position: Int) = when (fragment.bookmarks[position].javaClass) {
            Heading::class.java -> 0
            Divider::class.java -> 2
            else -> 1
        }

        override fun getItemCount() = fragment.bookmarks.size

        /**
         * Runs after the row at position was removed: scans back to the nearest Heading, forward
         * to the next Heading or Divider, and recounts the bookmark rows between. For [H("A","2"),
         * b1, b2, Divider, H("C","1"), b3] with b2 removed at 2, start is 0, end stops at the
         * Divider (2), and the count becomes "1". At zero the Divider is removed before the
         * heading, since it sits at a higher index and removing it leaves start valid. With no
         * heading before position it does nothing.
         */
        private fun refreshGroup(position: Int) {
            val list = fragment.bookmarks
            var start = position - 1
            while (start >= 0 && list[start] !is Heading) start--
            if (start < 0) return
            var end = start + 1
            while (end < list.size && list[end] !is Heading && list[end] !== Divider) end++
            val count = (start + 1 until end).count { list[it] is BookmarkListItem }
            if (count == 0) {
                if (end < list.size && list[end] === Divider) list.removeAt(end)
                list.removeAt(start)
            } else {
                list[start] = (list[start] as Heading).copy(count = count.toString())
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as BookmarkViewHolder
            val item = fragment.bookmarks[position]

            // Divider items match neither branch, so their rows stay unbound.
            when (item) {
                is Heading -> {
                    holder.chapterLabel.text = item.label
                    holder.countLabel.text = "(${item.count})"
                    holder.itemView.contentDescription = fragment.resources.getString(R.string.ebook_bookmarks_chapter_header_content_description, item.count, item.label)
                }

                is BookmarkListItem -> {
                    holder.locationLabel.text = item.locationLabel
                    holder.timeLabel.text = item.timeLabel
                    holder.snippet.text = item.snippet
                    // The listener uses position as it was at bind time; the callback hears of the
                    // deletion first, then the row is removed, its heading recounted or dropped,
                    // the hint updated, and the whole list redrawn because heading and divider
                    // rows may have shifted too.
                    holder.delete.setOnClickListener { _ ->
                        fragment.callback?.onBookmarkDeleted(item)
                        fragment.bookmarks.removeAt(position)
                        refreshGroup(position)
                        fragment.updateVisibilityForBookmarkViews()
                        notifyDataSetChanged()
                    }
                    holder.itemView.let {
                        // The spoken label joins time and snippet with no separator.
                        it.contentDescription = item.timeLabel + item.snippet
                        it.setOnClickListener { _ ->
                            fragment.callback?.onBookmarkSelected(item)
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View types follow getItemViewType: 0 inflates the shared group header layout, 2
            // builds a bare colored divider view, anything else the bookmark row layout.
            val view = when (viewType) {
                0 -> layoutInflater.inflate(R.layout.ebook_group_header_list_item, parent, false)
                2 ->
                    View(fragment.context).apply {
                        layoutParams = dividerParams
                        setBackgroundColor(tertiaryTextColor)
                    }
                else -> layoutInflater.inflate(R.layout.ebook_bookmark_list_item, parent, false)
            }

            return BookmarkViewHolder(view)
        }
    }

    class HighlightsAdapter(private val fragment: ReflowableEbookNavigationFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

        private val dividerParams: ViewGroup.MarginLayoutParams
        private val layoutInflater: LayoutInflater
        private val tertiaryTextColor: Int

        init {
            // Unlike the bookmarks divider, this one has no top margin.
            dividerParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, 2).apply {
                marginStart = fragment.resources.getDimensionPixelOffset(R.dimen.ebook_list_item_margin_start)
                marginEnd = fragment.resources.getDimensionPixelOffset(R.dimen.ebook_menu_view_margin)
            }
            layoutInflater = LayoutInflater.from(fragment.context)
            val ta = fragment.context!!.theme.obtainStyledAttributes(intArrayOf(R.attr.ebookTextColorTertiary))
            tertiaryTextColor = ta.getColor(0, 0)
            ta.recycle()
        }

        /**
         * Same exact-class mapping as the bookmarks list: Heading is 0,
         * the Divider object is 2, anything else is 1.
         */
        override fun getItemViewType(position: Int) = when (fragment.highlights[position].javaClass) {
            Heading::class.java -> 0
            Divider::class.java -> 2
            else -> 1
        }

        override fun getItemCount() = fragment.highlights.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as HighlightViewHolder
            val item = fragment.highlights[position]

            // As with bookmarks, Divider rows fall through both branches unbound.
            when (item) {
                is Heading -> {
                    holder.chapterLabel.text = item.label
                    holder.countLabel.text = "(${item.count})"
                    holder.itemView.contentDescription = fragment.resources.getString(R.string.ebook_highlights_chapter_header_content_description, item.count, item.label)
                }

                is HighlightListItem -> {
                    holder.highlightRule.setBackgroundColor(item.highlightColor)
                    holder.highlightedText.text = item.highlightedText
                    holder.edit.setOnClickListener {
                        fragment.callback?.onEditHighlightSelected(item)
                    }
                    holder.itemView.let {
                        it.contentDescription = item.locationLabel + item.timestampLabel + item.highlightedText
                        it.setOnClickListener {
                            fragment.callback?.onHighlightSelected(item)
                        }
                    }
                    // Holders are recycled, so each optional field sets its visibility both ways
                    // rather than only hiding.
                    if (item.locationLabel.isNullOrBlank()) {
                        holder.locationLabel.visibility = View.GONE
                    } else {
                        holder.locationLabel.text = item.locationLabel
                        holder.locationLabel.visibility = View.VISIBLE
                    }
                    if (item.timestampLabel.isNullOrBlank()) {
                        holder.timestampLabel.visibility = View.GONE
                    } else {
                        holder.timestampLabel.text = item.timestampLabel
                        holder.timestampLabel.visibility = View.VISIBLE
                    }
                    // A blank note hides the note text and shows the add-note button, which raises
                    // the same edit event as the edit icon.
                    if (item.note.isBlank()) {
                        holder.note.visibility = View.GONE
                        holder.addNoteButton.visibility = View.VISIBLE
                        holder.addNoteButton.setOnClickListener {
                            fragment.callback?.onEditHighlightSelected(item)
                        }
                    } else {
                        holder.note.visibility = View.VISIBLE
                        holder.note.text = item.note
                        holder.addNoteButton.visibility = View.GONE
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Same construction as the bookmarks list, with the highlight row layout for type 1.
            val view = when (viewType) {
                0 -> layoutInflater.inflate(R.layout.ebook_group_header_list_item, parent, false)
                2 ->
                    View(fragment.context).apply {
                        layoutParams = dividerParams
                        setBackgroundColor(tertiaryTextColor)
                    }
                else -> layoutInflater.inflate(R.layout.ebook_highlight_list_item, parent, false)
            }

            return HighlightViewHolder(view)
        }
    }
}

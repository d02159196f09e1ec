/*
 * Shows the in-book search panel for a reflowable ebook and sends queries and user actions to the
 * presenter held in callback. The panel view is inflated once and cached, so results can survive
 * the fragment being destroyed and recreated. A search resets the panel to a loading state,
 * installs a fresh SearchResultsAdapter and asks callback to search. Results then arrive group by
 * group through addResults. The listener classes turn clicks and keyboard actions into calls on
 * the fragment or on callback.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R

import com.soldavo.android.ui.util.WindowUtils

class ReflowableEbookSearchFragment : Fragment() {

    /**
     * Receives every request from this panel: search, clear, close and result selection. Each call
     * is skipped while it is null.
     */
    var callback: ReflowableBookPresenter? = null
    /**
     * Set to true by performSearch. onDestroy keeps cachedView only when this is true, so a panel
     * that has searched comes back with its results.
     */
    var retainState: Boolean = false

    /**
     * The inflated panel. onCreateView reuses it instead of inflating again, so listeners and the
     * adapter stay attached across recreation.
     */
    var cachedView: View? = null

    /**
     * Wiring happens only on first inflation; a reused view already has its layout manager and
     * listeners.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.ebook_menu_search, container, false).apply {

                val searchResults: RecyclerView = findViewById(R.id.search_results)
                searchResults.layoutManager = LinearLayoutManager(context)

                val searchTextView: EditText = findViewById(R.id.search)
                searchTextView.setOnEditorActionListener(SearchEditorActionListener(this@ReflowableEbookSearchFragment, searchTextView))

                val clearSearch: View = findViewById(R.id.clear_search)
                clearSearch.setOnClickListener(ClearSearchClickListener(this@ReflowableEbookSearchFragment, searchTextView, this, searchResults))

                val close: View = findViewById(R.id.close)
                close.setOnClickListener(CloseClickListener(this@ReflowableEbookSearchFragment))
            }
        }
        return cachedView!!
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retained view must be detached from its old container before onCreateView can return
        // it to a new one. If it has no parent, the cast fails and the error is ignored.
        try {
            cachedView?.let {
                (it.parent as ViewGroup).removeView(it)
            }
        } catch (e: Throwable) {
            // no-op
        }

        if (!retainState) {
            cachedView = null
        }
    }

    /**
     * Hides the soft keyboard for the search field's window and hides the system bars when the
     * panel stops being in front.
     */
    override fun onPause() {
        super.onPause()
        val activity = context
        val view = view
        val v = view?.findViewById<View>(R.id.search)
        try {
            (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(v?.windowToken, 0)
        } catch (e: Throwable) {
            // no-op
        }
        WindowUtils.hideStatusAndNavigationBars((context as? Activity)?.window)
    }

    /**
     * A query passed in the arguments under Intent.EXTRA_TEXT fills the field and runs once. Blank
     * or missing queries are ignored.
     */
    override fun onResume() {
        super.onResume()
        arguments?.let {
            val query = it.getString(Intent.EXTRA_TEXT)
            if (query != null && !query.isBlank()) {
                view?.findViewById<EditText>(R.id.search)?.setText(query)
                performSearch(query)
            }
        }
        // Clearing the arguments stops the same query from running again on later resumes.
        arguments = null
        // Focus and accessibility focus move to the search field so typing or screen-reader
        // navigation starts there.
        view?.findViewById<EditText>(R.id.search)?.apply {
            this.requestFocus()
            this.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        }
    }

    /**
     * Hides the no-results message and the list, replaces the adapter with an empty one, which
     * drops earlier results, and shows the progress bar. View errors are swallowed, but
     * retainState and the callback request still run.
     */
    fun performSearch(query: String) {
        try {
            view?.apply {
                val context = context
                WindowUtils.hideStatusAndNavigationBars((context as? Activity)?.window)
                val noResultsMessage: View = findViewById(R.id.no_results_message)
                noResultsMessage.visibility = View.GONE
                val searchResults: RecyclerView? = findViewById(R.id.search_results)
                searchResults?.let { searchResults ->
                    searchResults.visibility = View.GONE
                    searchResults.adapter = SearchResultsAdapter(this@ReflowableEbookSearchFragment, query)
                }
                val progressBar: View = findViewById(R.id.progress_bar)
                progressBar.visibility = View.VISIBLE
            }
        } catch (e: Throwable) {
            // no-op
        }
        retainState = true
        callback?.searchBookForText(query)
    }

    /**
     * Divider and footer rows are plain Views, so label and count are null for them. A row that is
     * itself a TextView becomes its own label.
     */
    class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView? = (itemView as? TextView) ?: itemView.findViewById(R.id.chapter_label)
        val count: TextView? = itemView.findViewById(R.id.count_label)
    }

    data class Heading(val label: String, val count: String)

    /**
     * Holds a flat list of Heading, SearchResult, divider and footer entries, where the footer is
     * always last once anything has been added.
     */
    class SearchResultsAdapter(private val fragment: ReflowableEbookSearchFragment, query: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val layoutInflater = LayoutInflater.from(fragment.context)
        private val data = ArrayList<Any>()
        private class DividerMarker
        /**
         * A full-width divider two pixels high, inset by the list-item start margin and the menu
         * margin.
         */
        private val dividerParams = ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                2).apply {
            marginStart = fragment.resources.getDimensionPixelOffset(R.dimen.ebook_list_item_margin_start)
            marginEnd = fragment.resources.getDimensionPixelOffset(R.dimen.ebook_menu_view_margin)
        }
        private class FooterMarker
        /**
         * Blank space of 120 dp after the last group; at density 2.0 that is 240 pixels.
         */
        private val footerParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (fragment.resources.displayMetrics.density * 120).toInt())

        /**
         * Reads the theme's tertiary text colour for dividers, using 0 if the attribute is
         * missing, and recycles the typed array.
         */
        private val tertiaryTextColor = fragment.context!!.theme.obtainStyledAttributes(intArrayOf(R.attr.ebookTextColorTertiary)).run { getColor(0, 0).also { recycle() } }

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * Headings get text, a count and a content description built from the count and label.
         * Only search results get a click listener, which forwards the result to callback.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as SearchResultViewHolder
            val item = data[position]
            item.let {
                holder.label.let { label ->
                    if (item is Heading) {
                        label?.text = item.label
                        holder.count?.text = item.count
                        holder.itemView.contentDescription = fragment.resources.getString(R.string.ebook_search_result_chapter_header_content_description, item.count, item.label)
                    } else if (item is SearchResult) {
                        label?.text = item.snippetSpannable
                        holder.itemView.contentDescription = item.snippetSpannable
                        holder.itemView.setOnClickListener(SearchResultClickListener(fragment, item))
                    }
                }
            }
        }

        /**
         * viewType comes from getItemViewType: 0 heading layout, 2 divider, 3 footer, anything
         * else a search result layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return SearchResultViewHolder(
                    when (viewType) {
                        0 -> layoutInflater.inflate(R.layout.ebook_group_header_list_item, parent, false)
                        2 -> View(fragment.context).apply {
                            layoutParams = dividerParams
                            setBackgroundColor(tertiaryTextColor)
                        }
                        3 -> View(fragment.context).apply {
                            layoutParams = footerParams
                        }
                        else -> layoutInflater.inflate(R.layout.search_result_item, parent, false)
                    })
        }

        /**
         * Matches on the exact class, so any entry that is not a Heading or a marker is treated as
         * a search result (type 1).
         */
        override fun getItemViewType(position: Int): Int {
            val item = data[position]
            return when {
                item::class.java == Heading::class.java -> 0
                item::class.java == DividerMarker::class.java -> 2
                item::class.java == FooterMarker::class.java -> 3
                else -> 1
            }
        }

        /**
         * Example: on an empty list, adding "Ch 1" with two results gives [Heading("Ch 1","(2)"),
         * r1, r2, divider, footer]. Adding "Ch 2" with one result removes the footer and gives
         * [..., divider, Heading("Ch 2","(1)"), r3, divider, footer].
         */
        fun addResults(chapterTitle: String, results: List<SearchResult>) {
            // the footer always stays the last item, so it is taken off and put back after the new results
            val footer = if (data.isNotEmpty()) data.removeAt(data.size - 1) else FooterMarker()
            data.add(Heading(chapterTitle, "(${results.size})"))
            data.addAll(results)
            data.add(DividerMarker())
            data.add(footer)
            notifyDataSetChanged()
        }
    }

    class ClearSearchClickListener(private val fragment: ReflowableEbookSearchFragment, private val searchTextView: EditText, private val rootView: View, private val searchResults: RecyclerView) : View.OnClickListener {
        /**
         * The keyboard is shown and the field emptied 300 ms after the click. The list, message
         * and progress bar are hidden at once, and callback is told that the search was cleared.
         */
        override fun onClick(v: View) {
            v.requestFocus()
            v.context.run {
                Handler().postDelayed({
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(searchTextView, 0)
                    searchTextView.setText("")
                }, 300)
            }
            rootView.findViewById<View>(R.id.no_results_message).visibility = View.GONE
            searchResults.visibility = View.GONE
            rootView.findViewById<View>(R.id.progress_bar).visibility = View.GONE
            fragment.callback?.onBookSearchCleared()
        }
    }

    class SearchEditorActionListener(private val fragment: ReflowableEbookSearchFragment, private val searchTextView: EditText) : TextView.OnEditorActionListener {
        /**
         * Searches only for the IME search action with non-blank text, hiding the keyboard first.
         * It returns true for every action, so the editor never falls back to its default
         * handling.
         */
        override fun onEditorAction(textView: TextView, id: Int, keyEvent: KeyEvent?): Boolean {
            textView.run {
                val query = text.toString()
                if (id == EditorInfo.IME_ACTION_SEARCH && query.isNotBlank()) {
                    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
                    fragment.performSearch(query)
                }
            }
            return true
        }
    }

    /**
     * Bound to each search result row, so tapping a row passes that result to callback.
     */
    internal class SearchResultClickListener(private val fragment: ReflowableEbookSearchFragment, private val searchResult: SearchResult) : View.OnClickListener {
        override fun onClick(v: View) {
            fragment.callback?.onSearchResultSelected(searchResult)
        }
    }

    internal class CloseClickListener(private val fragment: ReflowableEbookSearchFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            fragment.callback?.closeSearchView()
        }
    }

    /**
     * The four events this panel raises: closing, searching, choosing a result and clearing.
     */
    interface Callback {
        fun closeSearchView()
        fun searchBookForText(query: String)
        fun onSearchResultSelected(searchResult: SearchResult)
        fun onBookSearchCleared()
    }

}

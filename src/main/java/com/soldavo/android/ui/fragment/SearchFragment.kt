/*
 * Runs the search screen on top of the host's shared header search bar. inflateView wires that bar
 * to a suggestion adapter, a text watcher and the editor and item listeners. onResume registers
 * the fragment as the controller callback, fetches trending searches while none are rendered,
 * configures the toolbar and raises the keyboard. The controller answers through
 * onTrendingSearches, which builds clickable trending entries, and onSearchSuggestions, which
 * fills the dropdown. A typed search and a chosen plain suggestion both end in
 * handlePlainTextSearch, which opens a curated or a results fragment; the initialized flag links
 * inflateView, onResume and onTrendingSearches.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.soldavo.android.controller.SearchControllerImpl
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.lifecycleScope
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.soldavo.android.R
import com.soldavo.android.bean.SearchSuggestion
import com.soldavo.android.controller.SearchController
import com.soldavo.android.ui.widget.AutoCompleteTextView
import com.soldavo.android.util.announceForAccessibility
import com.soldavo.android.util.requestAccessibilityFocusAfterNavigation
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.v4.CuratedSearchType
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.ui.listener.OnTitleClickedListener
import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get
import com.soldavo.android.util.OpenSansTypeface

/**
 * Acts as the controller's callback; onResume sets it as the callback on each resume.
 */
class SearchFragment : BaseBottomNavigationFragment(), SearchController.Callback {

    /**
     * Always built as SearchControllerImpl, so the casts below always succeed; they reach
     * userPreferences, analytics, the branding repository and the callback field, which the
     * interface type does not expose.
     */
    internal val controller: SearchController = SearchControllerImpl()

    /**
     * Borrowed from the host toolbar, not this layout; when the toolbar or its bar is absent it is
     * null and every use below is skipped through the safe calls.
     */
    private var searchTextView: AutoCompleteTextView? = null

    /**
     * Set only when kids mode was off at inflation; it is kept so onDestroy can remove the same
     * listener instance.
     */
    private var suggestionsWatcher: TextWatcher? = null

    /**
     * Assigned in inflateView; onSearchSuggestions and OnSuggestionSelectedListener read it, so
     * they rely on inflation having run first.
     */
    private lateinit var searchSuggestionsAdapter: SuggestListAdapter

    /**
     * Becomes true only after a non-empty trending list has been drawn; while it is false, each
     * onResume asks the controller for trending searches again.
     */
    private var initialized = false

    private lateinit var searchContainer: LinearLayout

    override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = layoutInflater.inflate(R.layout.search, parent, false)
        // A freshly inflated view holds no trending entries, so the flag is cleared even if this
        // fragment instance is being reused.
        initialized = false

        searchContainer = view.findViewById(R.id.container)

        searchSuggestionsAdapter = SuggestListAdapter(requireContext())

        // The header's search bar is shared with the host, so the listeners set below stay on it
        // until replaced or removed.
        searchTextView = fragmentHost.headerToolbar?.searchBar
        searchTextView?.run {
            setOnTouchListener(View.OnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    try {
                        // context is null once detached, so the non-null cast throws; the
                        // surrounding catch swallows that and the keyboard is simply not shown.
                        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(v, 0)
                    } catch (e: Throwable) { /* ignore */
                    }
                }
                // Returning false lets the view's own touch handling still run (focus, cursor,
                // selection). The keyboard is also shown by hand on ACTION_UP.
                false
            })

            // Handles the keyboard's search action; see OnSearchClickedListener for the length
            // rule.
            setOnEditorActionListener(OnSearchClickedListener(this@SearchFragment))
            setAdapter(searchSuggestionsAdapter)

            // collect and display suggestions in cascade behind user's search entry
            if (!(controller as SearchControllerImpl).userPreferences.internalGetBooleanValueForColumn("kids_mode")) {
                // Each edit is trimmed and sent to the controller, even when empty; for example "
                // cat " becomes "cat". The controller replies through onSearchSuggestions.
                suggestionsWatcher = addTextChangedListener { s ->
                    val searchStr = s?.toString()?.trim() ?: ""
                    controller.fetchSearchSuggestions(searchStr)
                }
                // Installed together with the watcher, so in kids mode the dropdown has neither a
                // feed nor a click handler.
                onItemClickListener = OnSuggestionSelectedListener(this@SearchFragment)
            }
        }

        // Reports the page load and records the same view name on the base fragment.
        val businessAnalyticsViewName = BusinessAnalyticsViewName.SEARCH
        (controller as SearchControllerImpl).analytics.onPageLoaded(GenericPageLoadEvent(businessAnalyticsViewName))
        viewName = businessAnalyticsViewName

        return view
    }

    /**
     * Backs the search bar's dropdown. onSearchSuggestions replaces items as a whole and then
     * calls notifyDataSetChanged; row lookups and click handling both index into that list.
     */
    private class SuggestListAdapter internal constructor(private val context: Context) : BaseAdapter(), Filterable {
        private val layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        /**
         * The typefaces and colors are resolved once here, so getView only assigns them to each
         * row.
         */
        private val boldTypeface: Typeface
        private val regularTypeface: Typeface
        private val primaryTextColor: Int
        private val secondaryTextColor: Int
        var items: List<SearchSuggestion> = emptyList()

        init {
            boldTypeface = OpenSansTypeface.getInstance(context).bold
            regularTypeface = OpenSansTypeface.getInstance(context).regular
            primaryTextColor = ContextCompat.getColor(context, R.color.hoopla_text1)
            secondaryTextColor = ContextCompat.getColor(context, R.color.hoopla_text2)
        }

        /**
         * performFiltering always yields zero results and publishResults does nothing, so
         * filtering started by typing never changes items; only the controller's suggestions do.
         */
        private val filter: Filter = object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                results.values = emptyList<Any>()
                results.count = 0
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {}
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getFilter(): Filter {
            return filter
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        /**
         * Row ids are positions, so they carry no meaning beyond the current list.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Only plain TextViews are created here, so a recycled convertView can be cast back to
         * TextView. The 40 px padding is set only when a view is created, and recycled views keep
         * it.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = items[position]
            val view: View
            val textView: TextView
            if (convertView == null) {
                textView = TextView(context)
                textView.setPadding(40, 40, 40, 40)
                view = textView
            } else {
                textView = convertView as TextView
                view = convertView
            }
            // HEADER rows are drawn bold in the primary text color; every other type is drawn
            // regular in the secondary color.
            textView.typeface = if (SearchSuggestion.Type.HEADER == item.type) boldTypeface else regularTypeface
            textView.setTextColor(if (SearchSuggestion.Type.HEADER == item.type) primaryTextColor else secondaryTextColor)
            textView.text = item.label
            return view
        }

        /**
         * Headers are disabled, so they act as section labels and cannot be picked.
         */
        override fun isEnabled(position: Int): Boolean {
            return SearchSuggestion.Type.HEADER != items[position].type
        }
    }

    /**
     * Re-reads kids mode when it changes. When it is on, the open dropdown is hidden. When it is
     * off, suggestions are requested for the current, untrimmed text. It installs no watcher or
     * click listener; those are only added in inflateView.
     */
    override fun onKidsModeToggled() {
        try {
            searchTextView?.let {
                if ((controller as SearchControllerImpl).userPreferences.internalGetBooleanValueForColumn("kids_mode")) {
                    it.dismissDropDown()
                } else {
                    controller.fetchSearchSuggestions(it.text.toString())
                }
            }
        } catch (t: Throwable) {
            // ignore
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared search bar outlives this fragment, so the watcher added in inflateView is
        // taken off it here, where the cached view goes.
        suggestionsWatcher?.let { searchTextView?.removeTextChangedListener(it) }
    }

    /**
     * Lets the controller know the screen is no longer in front.
     */
    override fun onPause() {
        super.onPause()
        this.controller.onInactive()
    }

    override fun onResume() {
        super.onResume()

        (this.controller as SearchControllerImpl).callback = this

        // Skipped once trending searches are on screen, so returning to this fragment does not add
        // a second set.
        if (!this.initialized) {
            this.controller.fetchTrendingSearches()
        }

        // initialize search menu bar
        fragmentHost.headerToolbar?.configureForSearchBar(R.string.search_menu_label, fragmentHost, (controller as SearchControllerImpl).libraryBrandingRepository.brandingData, { v: View? ->
            try {
                // First toolbar callback: it only hides the keyboard for the view passed in, and a
                // failure is ignored.
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v?.windowToken, 0)
            } catch (e: Throwable) { /* ignore */
            }
        }, { v: View? ->
            try {
                // Second toolbar callback: it hides the keyboard, then opens
                // AdvancedSearchFragment.
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v?.windowToken, 0)
            } catch (e: Throwable) { /* ignore */
            }
            this@SearchFragment.fragmentHost.addFragment(AdvancedSearchFragment())
        })

        // Focuses the bar and asks for the keyboard 100 ms later instead of during onResume. The
        // as? cast means a missing service does nothing rather than throwing.
        searchTextView?.let {
            it.requestFocus()
            it.postDelayed(Runnable {
                val imm = it.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
            }, 100)
        }
    }

    /**
     * Draws a heading and one clickable entry per trending term. An empty list returns early and
     * leaves initialized false, so the next resume fetches again.
     */
    override fun onTrendingSearches(trendingSearches: List<String>) {
        ensureActivityAndFragmentState { activity: Activity ->
            if (trendingSearches.isEmpty()) {
                return@ensureActivityAndFragmentState
            }

            val deviceConfiguration = Framework.deviceConfiguration
            // The 8 and 10 dp values become the vertical and horizontal padding of each entry;
            // padding also serves as the heading's bottom margin.
            val padding = deviceConfiguration.getValueAsDP(8)
            val margin = deviceConfiguration.getValueAsDP(10)

            // The heading is always added straight to searchContainer, above wherever the entries
            // go.
            val trendingSearchesTextView = TextView(activity)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            layoutParams.topMargin = deviceConfiguration.getValueAsDP(20)
            layoutParams.bottomMargin = padding
            trendingSearchesTextView.layoutParams = layoutParams
            trendingSearchesTextView.text = trendingSearchesTextView.resources.getString(R.string.trending_searches_label)
            trendingSearchesTextView.setTextAppearance(R.style.HeadingMedium)
            trendingSearchesTextView.setTextColor(ContextCompat.getColor(trendingSearchesTextView.context, R.color.primary_text))
            trendingSearchesTextView.setAccessibilityHeadingRole()

            searchContainer.addView(trendingSearchesTextView)

            // On a smartphone in landscape, entries wrap centered in a FlexboxLayout inside a
            // ScrollView; otherwise they stack centered in searchContainer itself.
            val container: ViewGroup = if (!this@SearchFragment.deviceConfiguration.isPortraitOrientation() &&
                this@SearchFragment.deviceConfiguration.isSmartphone(false)) {

                val scrollView = ScrollView(context)
                scrollView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    ),
                )

                val flexBox = FlexboxLayout(context)
                val trendingSearchPadding = deviceConfiguration.getValueAsDP(
                    flexBox.resources.getInteger(R.integer.trending_search_padding),
                )

                // Room for three 40 dp rows: if getValueAsDP(40) returns 80, the minimum height is
                // 240.
                val minimumHeight: Int = deviceConfiguration.getValueAsDP(40) * 3
                flexBox.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    ),
                )

                flexBox.minimumHeight = minimumHeight
                flexBox.flexWrap = FlexWrap.WRAP
                flexBox.justifyContent = JustifyContent.CENTER
                flexBox.setPadding(trendingSearchPadding, 0, trendingSearchPadding, 0)

                scrollView.addView(flexBox)
                searchContainer.addView(scrollView)
                flexBox
            } else {
                searchContainer
            }

            // Announces the container as a list of one column with as many rows as there are
            // terms.
            setAccessibilityCollection(container, trendingSearches.size)

            val textColor = ContextCompat.getColor(activity, R.color.primary_color)
            val textViewLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            )
            textViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL

            trendingSearches.forEachIndexed { idx, search ->
                val textView = TextView(activity)
                textView.layoutParams = textViewLayoutParams
                // This padding is replaced below when the device is not in portrait.
                textView.setPadding(margin, padding, margin, padding)
                textView.text = search
                textView.setTextAppearance(R.style.LabelLarge)
                textView.setTextColor(textColor)
                textView.maxLines = 1
                textView.ellipsize = TextUtils.TruncateAt.END
                textView.isClickable = true
                textView.isFocusable = true
                // A tap hands this fragment and the term to OnTitleClickedListener.
                textView.setOnClickListener(OnTitleClickedListener(this, search))
                if (!deviceConfiguration.isPortraitOrientation()) {
                    val horizontalPadding: Int = deviceConfiguration.getValueAsDP(15)
                    val verticalPadding: Int = deviceConfiguration.getValueAsDP(12)
                    textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                }

                // Marks the entry as a button and as row idx of the collection declared above.
                setAccessibilityRoleButtonWithCollection(textView, idx)

                container.addView(textView)
            }

            // Set only after every entry is added, which stops onResume from fetching again.
            initialized = true

            // Moves accessibility focus back to the search bar after the entries appear.
            searchTextView?.let {
                it.requestAccessibilityFocusAfterNavigation(lifecycleScope)
            }
        }
    }

    /**
     * Replaces the container's accessibility delegate so its node reports a flat collection of
     * size rows and one column.
     */
    private fun setAccessibilityCollection(container: View, size: Int) {
        ViewCompat.setAccessibilityDelegate(
            container,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.unwrap().collectionInfo =
                        AccessibilityNodeInfo.CollectionInfo.obtain(
                            size,
                            1,
                            /* hierarchical */
                            false,
                        )
                }
            },
        )
    }

    /**
     * Sets the entry's delegate: its node reports Button as its class and a collection item of one
     * row and one column. For example, idx 2 is row 2, column 0, and not a heading.
     */
    private fun setAccessibilityRoleButtonWithCollection(
        textView: TextView,
        idx: Int,
    ) {
        ViewCompat.setAccessibilityDelegate(
            textView,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat,
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.className = "android.widget.Button"
                    info.unwrap().collectionItemInfo =
                        AccessibilityNodeInfo.CollectionItemInfo.obtain(idx, 1, 0, 1, false)
                }
            },
        )
    }

    /**
     * An empty list clears the adapter and closes the dropdown; otherwise the list replaces the
     * items and the dropdown opens. In both cases the count is announced, so zero results are
     * spoken too.
     */
    override fun onSearchSuggestions(searchSuggestions: List<SearchSuggestion>) {
        ensureActivityAndFragmentState {
            if (searchSuggestions.isEmpty()) {
                searchSuggestionsAdapter.items = emptyList()
                searchSuggestionsAdapter.notifyDataSetChanged()
                searchTextView?.dismissDropDown()
            } else {
                searchSuggestionsAdapter.items = searchSuggestions
                searchSuggestionsAdapter.notifyDataSetChanged()
                searchTextView?.showDropDown()
            }
            // The plural form is chosen by the count, and the same count fills the string's
            // placeholder.
            val announcement = resources.getQuantityString(
                R.plurals.search_suggestions_count,
                searchSuggestions.size,
                searchSuggestions.size,
            )
            searchTextView?.let { announceForAccessibility(it, announcement) }
        }
    }

    /**
     * Returns false; onResume configures the header toolbar for search itself.
     */
    override fun isDefaultToolbarConfig(): Boolean = false

    /**
     * Handles only IME_ACTION_SEARCH, and returns true for it even when the term is too short, so
     * the action counts as handled. Other actions return false.
     */
    private class OnSearchClickedListener internal constructor(private val fragment: SearchFragment) : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            var result = false

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchTerm = fragment.searchTextView?.text.toString()

                // Needs at least two characters, counted without trimming: "a" shows the toast,
                // and "ab" hides the keyboard, logs the term and searches.
                if (searchTerm.length > 1) {
                    val context: Context? = fragment.context
                    val mSearchInputField = fragment.searchTextView
                    try {
                        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(mSearchInputField?.windowToken, 0)
                    } catch (e: Throwable) { /* ignore */
                    }
                    // search term entered by client
                    Framework.instance.businessAnalyticsService.onSearchTerm(searchTerm)
                    // manage request
                    fragment.handlePlainTextSearch(searchTerm)
                } else {
                    Toast.makeText(fragment.requireContext(), R.string.search_query_short_message, Toast.LENGTH_SHORT).show()
                }
                result = true
            }

            return result
        }
    }

    /**
     * Acts on a dropdown choice by its type. PLAIN, ARTIST and SERIES each hide the keyboard and
     * log an analytics event, then run a plain-text search with the label, open the artist detail
     * for the id, or open the series browse for the id.
     */
    internal class OnSuggestionSelectedListener internal constructor(private val fragment: SearchFragment) : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            // The position indexes the adapter's current list directly, the same list the dropdown
            // rows were drawn from.
            val item: SearchSuggestion = fragment.searchSuggestionsAdapter.items[position]
            when (item.type) {
                SearchSuggestion.Type.PLAIN -> {
                    run {
                        val context: Context? = fragment.context
                        val mSearchInputField = fragment.searchTextView
                        try {
                            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(mSearchInputField?.windowToken, 0)
                        } catch (e: Throwable) { /* ignore */
                        }
                    }
                    // track analytics
                    Framework.instance.businessAnalyticsService.onSuggestedTitleSelected(item)
                    // manage request
                    fragment.handlePlainTextSearch(item.label)
                }
                SearchSuggestion.Type.ARTIST -> {
                    run {
                        val context: Context? = fragment.context
                        val mSearchInputField = fragment.searchTextView
                        try {
                            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(mSearchInputField?.windowToken, 0)
                        } catch (e: Throwable) { /* ignore */
                        }
                    }
                    // track analytics and launch content activity
                    Framework.instance.businessAnalyticsService.onSuggestedArtistSelected(item)
                    fragment.fragmentHost.addFragment(FragmentFactory.newArtistDetailFragment(item.id))
                }
                SearchSuggestion.Type.SERIES -> {
                    run {
                        val context: Context? = fragment.context
                        val mSearchInputField = fragment.searchTextView
                        try {
                            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(mSearchInputField?.windowToken, 0)
                        } catch (e: Throwable) { /* ignore */
                        }
                    }
                    // track analytics and launch content activity
                    Framework.instance.businessAnalyticsService.onSuggestedSeriesSelected(item)
                    fragment.fragmentHost.addFragment(FragmentFactory.newBrowseSeriesFragment(item.id))
                }
                // Headers do nothing here; isEnabled already keeps them from being chosen.
                SearchSuggestion.Type.HEADER -> {}
            }
        }
    }

    /**
     * Shared by typed searches and PLAIN suggestions. When CuratedSearchType.fromKeyWord matches
     * the term, a CuratedSearchFragment receives that type. Otherwise a results fragment is opened
     * for the raw term.
     */
    internal fun handlePlainTextSearch(searchTerm: String) {
        val extra = CuratedSearchType.fromKeyWord(searchTerm)

        if (extra != null) {
            fragmentHost.addFragment(CuratedSearchFragment().apply {
                arguments = Bundle().apply {
                    // The curated type travels as a Serializable argument under this key.
                    putSerializable("EXTRA_CURATED_SEARCH_TYPE", extra)
                }
            })
        } else {
            fragmentHost.addFragment(FragmentFactory.newSearchResultsFragment(searchTerm))
        }
    }

}

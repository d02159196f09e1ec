/*
 * Shows search results in a paged grid with a filter and sort bar. The fragment registers itself
 * as the controller's callback in onResume and clears it in onPause, and the controller reports
 * back through onResults, onNoResults or onFailure. Page and currentFilters are shared by three
 * paths. The adapter's load-more lambda increments the page, a filter change resets it to 1, and
 * choosing a trending search resets both before searching again. With no results, the grid is
 * swapped for a one-item adapter that shows a message and trending searches.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.app.Activity
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.soldavo.android.compose.node.UiApplier
import com.soldavo.android.view.ClickableSpan
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.soldavo.android.ui.util.Util
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.TrendingSearch
import com.soldavo.android.controller.SearchResultsController
import com.soldavo.android.controller.SearchResultsControllerImpl
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.UIBuilder
import com.soldavo.android.util.hideListSemantics
import com.soldavo.android.util.requestAccessibilityFocusAfterNavigation
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.filter.FilterSortBarDelegate
import com.soldavo.android.ui.recyclerview.ApiBrowseViewHolder
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.Dispatchers
import java.util.ArrayList

class SearchResultsFragment : BaseFragment() {

    /**
     * The controller is built with the IO dispatcher and a web service from Koin. Every call site
     * below casts it to SearchResultsControllerImpl, so it must stay that concrete type.
     */
    val controller: SearchResultsController = SearchResultsControllerImpl(Dispatchers.IO, get(WebService::class.java))
    private lateinit var recyclerView: RecyclerView
    /**
     * This is true once the controller has delivered results or no-results for this view. onResume
     * checks it to decide whether to start a search.
     */
    private var initialized = false
    private var shadow: View? = null

    private lateinit var filterSortBarDelegate: FilterSortBarDelegate

    override fun inflateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = layoutInflater.inflate(R.layout.filtered_browse_fragment, viewGroup, false)
        // A freshly inflated view has an empty list, so the page and the initialized flag are
        // reset here. onResume will then search again.
        initialized = false
        page = 1
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            addItemDecoration(GridItemDecoration(context, 0))
            // The top padding equals the filter bar's height, and clipToPadding is false. The
            // first row therefore starts below the bar, but items can still scroll underneath it.
            val extra = context.resources.getDimensionPixelOffset(R.dimen.search_sort_filter_bar_height)
            setPadding(paddingLeft, extra, paddingRight, paddingBottom)
            clipToPadding = false
            descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            isFocusable = false
            isFocusableInTouchMode = false
        }
        shadow = view.findViewById(R.id.shadow)

        // The delegate calls onFiltersModified whenever the user changes a filter or the sort.
        filterSortBarDelegate = FilterSortBarDelegate(view.context, ::onFiltersModified).apply {
            setupForSearchAndBrowse(
                view.findViewById(R.id.filter_sort_bar),
                this@SearchResultsFragment.recyclerView
            )
        }

        (controller as SearchResultsControllerImpl).apply {
            businessAnalyticsWebService.onPageLoaded(
                GenericPageLoadEvent(BusinessAnalyticsViewName.SEARCH_RESULTS)
            )
        }

        // viewName is set only after the page-load event above has been sent.
        this@SearchResultsFragment.viewName = BusinessAnalyticsViewName.SEARCH_RESULTS

        /*
         * Move accessibility focus to the first image button of the toolbar.
         */
        view.postDelayed(
            {
                // This runs 300 ms after inflation. If there is no activity, no toolbar or no
                // ImageButton in it, the chain stops and nothing is focused.
                activity?.findViewById<ViewGroup>(R.id.toolbar)?.children?.firstOrNull { it is ImageButton }?.apply {
                    requestAccessibilityFocusAfterNavigation(lifecycleScope)
                    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
            },
            300
        )

        return view
    }

    override fun onResume() {
        super.onResume()
        fragmentHost.setupToolbarForNonNavigationFragment()
        fragmentHost.setToolbarTitle(viewTitle)
        (controller as SearchResultsControllerImpl).apply {
            // Results only reach this fragment while it is resumed.
            callback = this@SearchResultsFragment
            // initialized becomes true only once onResults or onNoResults has run, so until some
            // result arrives every resume calls initialize again. After that, resuming the same
            // view keeps the current list instead of searching again.
            if (!initialized) {
                initialize(arguments)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        (controller as SearchResultsControllerImpl).apply {
            // Detaching here leaves the controller without a callback while the fragment is
            // paused.
            callback = null
        }
    }

    /*
     * Searching
     */
    private var viewTitle = ""

    /**
     * The controller calls this for page 1 and for each later page, on the fragment's activity
     * once ensureActivityAndFragmentState allows it.
     */
    fun onResults(
        page: Int, 
        viewTitle: String, 
        isStreaming: Boolean, 
        titles: List<TitleListItem>, 
        filters: Map<FilterType, Filter>, 
        numResults: Int
    ) = ensureActivityAndFragmentState { activity ->
        /*
         * Test to see if we've hit the end of the list, if so, don't
         * notify the adapter.
         */
        if (page > 1 && titles.isEmpty()) {
            // An empty later page means the list has ended. The current items are kept, and
            // initialized is left unchanged.
            return@ensureActivityAndFragmentState
        }

        this.viewTitle = viewTitle
        currentFilters = filters
        filterSortBarDelegate.apply {
            updateForSearchAndBrowse(
                filters,
                (controller as SearchResultsControllerImpl).availabilityFilterVisible
            )
        }
        fragmentHost.setToolbarTitle(viewTitle)

        val objects = ArrayList<Any>()
        // Only page 1 gets a Header. A first page of 20 titles becomes 21 objects, while page 2
        // with 20 titles adds exactly 20.
        if (page == 1) {
            objects.add(Header(numResults))
        }
        objects.addAll(titles)

        (recyclerView.adapter as? ObjectAdapter)?.apply {
            if (page == 1) {
                setItems(objects)
            } else {
                addItems(objects)
            }
        } ?: run {
            recyclerView.adapter = ObjectAdapter(
                activity,
                objects,
                UiApplier(
                    activity,
                    fragmentHost,
                    deviceConfiguration.getItemsPerRow(),
                    isStreaming,
                    ::onSearchTitleSelected
                ),
                // Binding past the middle of the list asks for the next page with the same filters.
                { this@SearchResultsFragment.page += 1; (controller as SearchResultsControllerImpl).refine(this@SearchResultsFragment.page, currentFilters) }
            )
            // The grid layout replaces any LinearLayoutManager that onNoResults installed earlier.
            Util.applyVerticalGridLayout(activity, recyclerView, deviceConfiguration.getItemsPerRow())
            recyclerView.hideListSemantics()
        }

        /*
         * If this isn't a continuation of the previous set of items, scroll to the top.
         */
        if (page == 1) {
            // This scrolls to the top only when the list was replaced, not when a page was
            // appended.
            recyclerView.scrollToPosition(0)
        }
        initialized = true
    }

    fun onNoResults(
        viewTitle: String,
        query: String, 
        isStreaming: Boolean, 
        filters: Map<FilterType, Filter>, 
        trendingSearches: MutableList<TrendingSearch>
    ) = ensureActivityAndFragmentState { activity ->
        this.viewTitle = viewTitle
        // initialized is set here too, so resuming after an empty search does not search again.
        initialized = true
        currentFilters = filters
        filterSortBarDelegate.apply {
            updateForSearchAndBrowse(
                filters,
                (controller as SearchResultsControllerImpl).availabilityFilterVisible
            )
        }
        fragmentHost.setToolbarTitle(viewTitle)

        recyclerView.apply {
            // A plain vertical list holds the single empty-state item in place of the grid.
            layoutManager = LinearLayoutManager(context)
            adapter = NoSearchResultsAdapter(
                activity,
                fragmentHost,
                deviceConfiguration,
                query,
                isStreaming,
                trendingSearches,
                ::onTrendingSearchSelected
            )
        }
    }

    fun onFailure(error: String) = ensureActivityAndFragmentState {
        // The snackbar stays until dismissed. The OK action has an empty handler, so tapping it
        // only closes the snackbar.
        val dialog = Snackbar.make(recyclerView, error, Snackbar.LENGTH_INDEFINITE).apply {
            setAction(R.string.ok_button_label) { }
            updateMaxLinesForHoopla()
        }
        dialog.show()
    }

    fun onSearchTitleSelected(title: TitleListItem) {
        (controller as SearchResultsControllerImpl).apply {
            // This reports the chosen title together with the controller's current search
            // algorithm.
            framework.businessAnalyticsService.onSearchResultTitleSelected(searchAlgorithm, title)
        }
    }

    fun onTrendingSearchSelected(searchTerm: String) {
        // Dropping the adapter makes the next onResults build a fresh ObjectAdapter with the grid
        // layout.
        recyclerView.adapter = null

        // Filter state is cleared, the bar is hidden and any open filter, sort or availability
        // dialogs are dismissed. The new search then starts with no stale filters.
        filterSortBarDelegate.apply {
            currentFilters = emptyMap()
            filterSortBar.visibility = View.GONE
            filterSortDialog?.dismiss()
            filterSortDialog = null
            availabilityFilterDialog?.dismiss()
            availabilityFilterDialog = null
            resetPosition()
        }
        page = 1
        currentFilters = mapOf()

        (controller as SearchResultsControllerImpl).searchResultsForTrendingSearch(searchTerm)
    }

    /**
     * These are read by the load-more lambda, so page 2 onward uses the filters in force when the
     * first page loaded.
     */
    var page: Int = 1
    var currentFilters: Map<FilterType, Filter> = mapOf()

    fun onFiltersModified(filters: Map<FilterType, Filter>) {
        // Restarting at page 1 makes onResults replace the list and scroll to the top.
        page = 1
        currentFilters = filters

        (controller as SearchResultsControllerImpl).refine(page, filters)
    }

    /**
     * This holds the total match count that appears above the first page only.
     */
    class Header(val found: Int)

    /**
     * The whole empty state is one RecyclerView item built in onCreateViewHolder. getItemCount is
     * always 1, and onBindViewHolder has nothing to bind.
     */
    class NoSearchResultsAdapter(
        val context: Activity,
        val fragmentHost: FragmentHost,
        val deviceConfiguration: DeviceConfiguration,
        val query: String,
        val estEnabled: Boolean,
        val trendingSearches: MutableList<TrendingSearch>,
        val callback: (String) -> Unit
    ) : RecyclerView.Adapter<ApiBrowseViewHolder>() {

        val layoutInflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApiBrowseViewHolder {
            val rootView = layoutInflater.inflate(
                R.layout.search_results_empty_state,
                parent,
                false
            ) as LinearLayout

            val res = context.resources
            // This scales 15 by screen density. At density 2, the label's bottom padding is 30
            // pixels.
            val smallSpacing = deviceConfiguration.getDensity() * 15
            val footerSpacing = context.resources.getDimensionPixelOffset(R.dimen.search_footer_spacing)

            val primaryColor = ContextCompat.getColor(context, R.color.primary_color)

            val noResultsMessage = rootView.findViewById<TextView>(R.id.no_results_message)
            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val uiBuilder = UIBuilder(context)

            /*
             * Set a top padding because we need to account for the height of the filter/sort
             * bar.
             */
            noResultsMessage.apply {
                // The top padding keeps the message clear of the filter and sort bar, which
                // overlays the list.
                setPadding(
                    0,
                    context.resources.getDimensionPixelOffset(R.dimen.search_sort_filter_bar_height),
                    0,
                    0
                )
            }

            /*
             * Set up the appropriate message.
             */
            if (query.isBlank()) {
                noResultsMessage.setText(
                    R.string.generic_no_search_results_message
                )
            } else {
                val template = res.getString(
                    R.string.specific_no_search_results_message
                )
                // The template is split around its {query} placeholder. For a template like
                // "Nothing for {query}.", parts[0] is "Nothing for " and parts[1] is ".", and the
                // query is inserted between them as a clickable span.
                val parts = template.split("{query}")
                val spannable = Spannable.Factory.getInstance().newSpannable(query)
                spannable.setSpan(
                    ClickableSpan(context, 0), 
                    0, 
                    query.length, 
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                noResultsMessage.apply {
                    text = parts[0]
                    append(spannable)
                    append(parts[1])
                }
            }

            /*
             * Set up the trending searches view.
             */
            if (trendingSearches.isEmpty()) {
                // With no trending searches, only the header is hidden, and the message stands
                // alone.
                rootView.findViewById<View>(R.id.trending_searches_header).visibility = View.GONE
            } else {
                // Each trending search adds two views in order: a clickable term label and a
                // centered flex row of its hits. Only hits that are TitleListItem appear in that
                // row.
                trendingSearches.forEach { trendingSearch ->
                    TextView(context).apply {
                        setTextColor(primaryColor)
                        setTextAppearance(R.style.LabelMedium)
                        text = trendingSearch.searchTerm
                        gravity = Gravity.CENTER_HORIZONTAL
                        // The gap above each term is twice the footer spacing, which separates one
                        // search's hits from the next term.
                        setPadding(0, 2 * footerSpacing, 0, smallSpacing)
                        isClickable = true
                        isFocusable = true
                        setOnClickListener {
                            // Tapping a term hands it to onTrendingSearchSelected in the fragment.
                            callback(trendingSearch.searchTerm)
                        }
                    }.also { rootView.addView(it) }

                    FlexboxLayout(context).apply {
                        layoutParams = lp
                        flexDirection = FlexDirection.ROW
                        justifyContent = JustifyContent.CENTER
                        uiBuilder.addTitleListItemsToFlexbox(this, trendingSearch.hits.filterIsInstance<TitleListItem>(), fragmentHost, estEnabled, false)
                    }.also { rootView.addView(it) }
                }
            }

            return ApiBrowseViewHolder(rootView)
        }

        override fun onBindViewHolder(viewHolder: ApiBrowseViewHolder, position: Int) {

        }

        override fun getItemCount(): Int {
            return 1
        }
    }
}

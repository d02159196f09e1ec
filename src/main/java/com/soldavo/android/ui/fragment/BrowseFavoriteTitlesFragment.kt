/*
 * Shows a kind's favorite titles as a paged grid with a search bar and a filter/sort bar. Search
 * and filter changes, and the adapter's requests for more items, all call the controller's refine
 * with a page number, the current query and the current filters. The controller reports back
 * through onResults or onFailure, and onResults rebuilds or extends the adapter. The page, query
 * and filters held here are shared by these paths, so each new request starts from the last state
 * onResults accepted. The callback is attached only between onResume and onPause.
 */
package com.soldavo.android.ui.fragment

import org.koin.java.KoinJavaComponent

import com.soldavo.android.analytics.IdPageLoadEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.KindName
import com.soldavo.android.controller.BrowseFavoriteTitlesControllerImpl
import com.soldavo.android.controller.BrowseFavoriteTitlesController
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import com.soldavo.android.util.updateMaxLinesForHoopla

import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.filter.FilterSortBarDelegate
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.GenreCarouselPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.HeaderPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.uiutils.UuidKt
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.fragment.BundleUtil

class BrowseFavoriteTitlesFragment : BaseFragment(), BrowseFavoriteTitlesController.Callback {

    internal val controller: BrowseFavoriteTitlesController =
        BrowseFavoriteTitlesControllerImpl()
    private lateinit var recyclerView: RecyclerView
    /**
     * Passed to the adapter so that scrolling near the end asks the controller for the page after
     * the current one.
     */
    private val dataSource = FavoriteTitlesDataSource(this)
    private lateinit var filterSortBarDelegate: FilterSortBarDelegate

    /**
     * Last page number accepted by onResults; the data source requests page + 1.
     */
    internal var page: Int = 1
    internal var currentFilters: Map<FilterType, Filter> = emptyMap()
    internal var searchQuery: String = ""
    /**
     * Set by the first accepted result so that returning to the fragment does not re-run
     * controller initialization and reset the list.
     */
    private var initialTitlesLoaded = false

    override fun inflateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.recycler_view_with_shadow_and_filter_sort, group, false)

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            addItemDecoration(GridItemDecoration(context, 0))
        }
        // Filter changes from the bar go to onFiltersModified, which restarts paging at page 1.
        filterSortBarDelegate = FilterSortBarDelegate(view.context, ::onFiltersModified).apply {
            val filterSortBar = view.findViewById<View>(R.id.filter_sort_bar)
            setupForSearchAndBrowse(filterSortBar, recyclerView)
        }

        viewName = BusinessAnalyticsViewName.FAVORITE_KIND
        val impl = controller as BrowseFavoriteTitlesControllerImpl
        // Records the page load with the kind id read from the fragment arguments.
        impl.businessAnalyticsWebService.onPageLoaded(
            IdPageLoadEvent(
                BusinessAnalyticsViewName.FAVORITE_KIND,
                BundleUtil.extractKindIdFromBundle(arguments)
            )
        )

        return view
    }

    override fun onResume() {
        super.onResume()

        FragmentUtils.setupToolbarForNonNavigationFragment(fragmentHost)
        // Puts the kind's label into the favorite-kinds title string. Any throwable falls back to
        // the generic favorite-titles label, including a null kind name hitting the !!.
        FragmentUtils.setToolbarTitle(
            fragmentHost,
            getString(
                R.string.browse_favorite_kinds_label,
                (try {
                    BundleUtil.extractKindName(arguments)!!.getLabel(Framework.applicationContext, 2)
                } catch (t: Throwable) {
                    Framework.applicationContext.getString(R.string.browse_favorite_titles_label)
                })
            )
        )

        (controller as BrowseFavoriteTitlesControllerImpl).callback = this
        if (initialTitlesLoaded.not()) {
            (controller as BrowseFavoriteTitlesControllerImpl).initialize(requireArguments())
        }
    }

    override fun onPause() {
        super.onPause()
        (controller as BrowseFavoriteTitlesControllerImpl).callback = null
    }

    /**
     * A new filter set invalidates loaded pages, so the request restarts at page 1 with the
     * existing query.
     */
    internal fun onFiltersModified(filters: Map<FilterType, Filter>) {
        page = 1
        currentFilters = filters
        (controller as BrowseFavoriteTitlesControllerImpl).refine(page, searchQuery, currentFilters, true)
    }

    /**
     * Called by the search bar presenter; it restarts paging at page 1 and keeps the current
     * filters. provideImmediateResults is passed through unchanged.
     */
    internal fun onSearchQuery(query: String, provideImmediateResults: Boolean) {
        page = 1
        searchQuery = query
        (controller as BrowseFavoriteTitlesControllerImpl).refine(page, searchQuery, currentFilters, provideImmediateResults)
    }

    class FavoriteTitlesDataSource(private val fragment: BrowseFavoriteTitlesFragment) : ObjectAdapter.DataSource {

        /**
         * Uses the fragment's last accepted page. If the fragment is on page 2, this requests page
         * 3 with the same query and filters.
         */
        override fun getMoreItems() {
            fragment.apply {
                (controller as BrowseFavoriteTitlesControllerImpl).refine(page + 1, searchQuery, currentFilters, true)
            }
        }

    }

    /**
     * Maps list items to presenters: titles, the search bar row (Header) and the no-results row
     * (anything else).
     */
    class FavoriteTitlesPresenterSelector(
        fragmentHost: FragmentHost,
        kindName: KindName,
        provideContentDescriptions: Boolean,
        searchQueryProvider: (String, Boolean) -> Unit
    ) : ObjectAdapter.PresenterSelector {

        private val noFilterResultsPresenter: HeaderPresenter
        private val searchBarPresenter: GenreCarouselPresenter
        private val titleListItemPresenter: TitleListItemPresenter

        init {
            val itemsPerRow = FrameworkServiceFactory.getInstance().deviceConfiguration.getItemsPerRow()

            noFilterResultsPresenter = HeaderPresenter(itemsPerRow, 2, this::newTitleListItemViewHolder)

            searchBarPresenter = GenreCarouselPresenter(
                this::newTitleListItemViewHolder,
                R.string.search_favorite_titles_hint,
                searchQueryProvider,
                itemsPerRow,
                App.getInstance().resources.getDimensionPixelSize(R.dimen.search_sort_filter_bar_height)
            )

            titleListItemPresenter = TitleListItemPresenter(
                fragmentHost,
                null,
                TitleListItemPresenter.Configuration(
                    provideContentDescriptions,
                    false,
                    true,
                    kindName.thumbnailHeight,
                    false,
                    false
                )
            )
        }

        private fun newTitleListItemViewHolder(view: View): TitleListItemViewHolder = TitleListItemViewHolder(view)

        /**
         * The index is the view type from getViewType, so 0, 1 and the fallback must map to the
         * same presenters in both methods.
         */
        override fun getPresenter(index: Int): ObjectAdapter.Presenter {
            return when (index) {
                0 -> titleListItemPresenter
                1 -> searchBarPresenter
                else -> noFilterResultsPresenter
            }
        }

        override fun getPresenter(item: Any): ObjectAdapter.Presenter {
            return when (item) {
                is TitleListItem -> titleListItemPresenter
                is Header -> searchBarPresenter
                else -> noFilterResultsPresenter
            }
        }

        override fun getViewType(item: Any): Int {
            return when (item) {
                is TitleListItem -> 0
                is Header -> 1
                else -> 2
            }
        }

    }

    /**
     * The snackbar stays until the user taps OK, which dismisses it; the empty action adds no
     * further behavior.
     */
    fun onFailure(error: String) {
        val snackbar: Snackbar = Snackbar.make(recyclerView, error, Snackbar.LENGTH_INDEFINITE)
        snackbar.updateMaxLinesForHoopla()
        snackbar.setAction(android.R.string.ok) { }
        snackbar.show()
    }

    fun onResults(
            kindName: KindName,
            provideContentDescriptions: Boolean,
            titles: List<TitleListItem>,
            filters: Map<FilterType, Filter>,
            page: Int,
            numColumns: Int
    ) {
        // Runs only when ensureActivityAndFragmentState supplies a context. Results outside that
        // state are not applied.
        ensureActivityAndFragmentState { context ->
            if (page > 1 && titles.isEmpty()) {
                // an empty follow-up page leaves the list unchanged
                return@ensureActivityAndFragmentState
            }

            // Only accepted results count as loaded. An early return on an empty follow-up page
            // does not set this flag.
            initialTitlesLoaded = true

            filterSortBarDelegate.updateForSearchAndBrowse(
                filters,
                (controller as BrowseFavoriteTitlesControllerImpl).requestsEnabled
            )
            this@BrowseFavoriteTitlesFragment.page = page
            currentFilters = filters

            // Page 1 starts with the search bar Header. An empty result adds a no-results row
            // instead of titles, so the list never becomes completely empty.
            val items = mutableListOf<Any>()
            if (page == 1) {
                items.add(Header())
            }
            if (titles.isEmpty()) {
                items.add(NoResultsHeader())
            } else {
                items.addAll(titles)
            }
            val adapter = recyclerView.adapter
            if (adapter != null && adapter is ObjectAdapter) {
                // Page 1 replaces the whole list, which covers a new search or filter. Later pages
                // are appended.
                if (page == 1) {
                    adapter.setItems(items)
                } else {
                    adapter.addItems(items)
                }
            } else {
                // The adapter and grid layout are created on the first result only. Later results
                // reuse them, so kindName, the content-description flag and numColumns from later
                // calls do not change the presenters or the column count.
                recyclerView.adapter = ObjectAdapter(
                    context,
                    items,
                    FavoriteTitlesPresenterSelector(
                        fragmentHost = fragmentHost,
                        kindName = kindName,
                        provideContentDescriptions = provideContentDescriptions,
                        searchQueryProvider = this@BrowseFavoriteTitlesFragment::onSearchQuery
                    ),
                    dataSource
                )
                Util.applyVerticalGridLayout(context, recyclerView, numColumns)
            }

            if (page == 1) {
                // A refined or first result starts at the top instead of keeping the old scroll
                // position.
                recyclerView.scrollToPosition(0)
            }
        }
    }

    /**
     * Marker item that selects the search bar presenter; it carries no data.
     */
    internal class Header
}

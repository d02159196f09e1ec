/*
 * Shows comic titles in a paginated grid under a filter-and-sort bar. inflateView resets state,
 * wires the bar to onFiltersModified and may report a page-load event. onResume registers the
 * fragment as the controller implementation's callback and starts loading from the arguments until
 * the first result arrives. The controller answers through onResults, which replaces the list for
 * page 1 and appends for later pages. A filter change restarts from page 1 via refine, and both
 * the filter callback and the adapter's load-more source send the current filters to refine;
 * onPause clears the callback.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.IdPageLoadEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.controller.BrowseComicTitlesController
import com.soldavo.android.controller.BrowseComicTitlesControllerImpl
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.filter.FilterSortBarDelegate
import com.soldavo.android.ui.recyclerview.GenericHeader
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.GenericBrowsePresenterSelector
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.fragment.BundleUtil.extractKindIdFromBundle
import com.soldavo.android.ui.fragment.BundleUtil.extractSort
import com.soldavo.android.ui.util.isInvalidId
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okio.Path

class BrowseComicTitlesFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var filterSortBarDelegate: FilterSortBarDelegate
    /**
     * Becomes true only once onResults applies a result, so a failed first load leaves it false
     * and the next onResume calls initialize again.
     */
    private var initialized: Boolean = false
    val controller: BrowseComicTitlesController = BrowseComicTitlesControllerImpl(get(WebService::class.java))
    private var viewTitle: String = ""
    /**
     * Latest filters from either the bar or the controller's results; each refine call gets a
     * mutable copy of them.
     */
    var currentFilters: Map<FilterType, Filter> = emptyMap()
    /**
     * Last page requested; reset to 1 on view creation and on every filter change.
     */
    var page: Int = 1

    override fun canShowChatAssistantIcon(): Boolean {
        return false
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.filtered_browse_fragment, container, false)
        initialized = false
        page = 1
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)

        // Edits in the filter bar call onFiltersModified.
        filterSortBarDelegate = FilterSortBarDelegate(view.context, this::onFiltersModified)
        filterSortBarDelegate.setupForSearchAndBrowse(view.findViewById(R.id.filter_sort_bar), recyclerView)

        // Reports the page load when a kind's titles are browsed by release date
        val bundle = arguments
        // The controller is always constructed as BrowseComicTitlesControllerImpl, so this cast
        // succeeds.
        val impl = controller as BrowseComicTitlesControllerImpl
        val kindId = extractKindIdFromBundle(bundle)
        val sort = extractSort(bundle)
        // The event fires only when browsing a valid kind sorted by release date.
        if (!kindId.isInvalidId() && sort == Sort.RELEASE_DATE) {
            val event = IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_KIND_RECENT, kindId)
            impl.businessAnalyticsWebService.onPageLoaded(event)
        }
        return view
    }

    @Suppress("UNCHECKED_CAST")
    internal fun onFiltersModified(filters: Map<FilterType, Filter>) {
        // Resetting the field makes the next load-more call request page 2 under the new filters.
        page = 1
        currentFilters = filters
        val impl = controller as BrowseComicTitlesControllerImpl
        // toMutableMap passes a new map, so changes the controller makes to it do not alter
        // currentFilters.
        impl.refine(1, currentFilters.toMutableMap())
    }

    fun onResults(viewTitle: String,
                  isFreeForWeek: Boolean,
                  hasMore: Boolean,
                  titles: List<TitleListItem>,
                  filters: Map<FilterType, Filter>,
                  page: Int) {
        ensureActivityAndFragmentState { activity ->
            if (page > 1 && titles.isEmpty()) {
                return@ensureActivityAndFragmentState
            }

            this@BrowseComicTitlesFragment.viewTitle = viewTitle
            currentFilters = filters

            fragmentHost.setToolbarTitle(viewTitle)
            filterSortBarDelegate.updateForSearchAndBrowse(
                    currentFilters,
                    (controller as BrowseComicTitlesControllerImpl).availabilityFilterVisible
            )

            val data = ArrayList<Any>()
            val adapter = recyclerView.adapter

            // Page 1 starts with a header row; for example, an empty first page gives the rows
            // GenericHeader then NoResultsHeader.
            if (page == 1) {
                data.add(GenericHeader())
            }

            if (titles.isEmpty()) {
                data.add(NoResultsHeader())
            } else {
                data.addAll(titles)
            }

            if (adapter is ObjectAdapter) {
                // Page 1 replaces all rows, which is how a filter change clears the previous
                // results; later pages append.
                if (page == 1) {
                    adapter.setItems(data)
                } else {
                    adapter.addItems(data)
                }
            } else {
                // The adapter and grid layout are created once, on the first result, with the
                // column count taken from the device configuration.
                val itemsPerRow = deviceConfiguration.getItemsPerRow()

                recyclerView.setAdapter(ObjectAdapter(
                        activity,
                        data,
                        GenericBrowsePresenterSelector(fragmentHost, KindName.COMIC, true, isFreeForWeek, itemsPerRow, true),
                        object : ObjectAdapter.DataSource {
                            // Each call asks the controller for the page after the last one requested.
                            override fun getMoreItems() = (controller as BrowseComicTitlesControllerImpl).refine(++this@BrowseComicTitlesFragment.page, currentFilters.toMutableMap())
                        }
                ))
                Util.applyVerticalGridLayoutAndGridItemDecoration(activity, recyclerView, itemsPerRow)
            }

            if (page == 1) {
                // Keeps a refreshed first page scrolled to its top.
                recyclerView.scrollToPosition(0)
            }

            initialized = true
        }
    }

    fun onFailure(error: String) {
        ensureActivityAndFragmentState {
            val snackbar = Snackbar.make(recyclerView, error, Snackbar.LENGTH_INDEFINITE)
            // The action handler is empty, so tapping OK only dismisses the indefinite bar.
            snackbar.setAction(R.string.ok_button_label) {
            }
            snackbar.updateMaxLinesForHoopla()
            snackbar.show()
        }
    }

    override fun onPause() {
        super.onPause()
        (controller as BrowseComicTitlesControllerImpl).callback = null
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()
        fragmentHost.setToolbarTitle(viewTitle)

        val impl = controller as BrowseComicTitlesControllerImpl
        impl.callback = this
        if (!initialized) {
            impl.initialize(arguments)
        }
    }
}

/*
 * Shows a paged grid of titles for one kind, as either its popular or its featured list, with a
 * filter and sort bar above it. inflateView builds the view, copies the popular and featured flags
 * from the arguments into the controller and logs a page-load event. onResume makes this fragment
 * the controller's callback and asks the controller to initialize until the first results arrive.
 * The controller answers through onResults or onFailure, and applyResults fills or extends one
 * ObjectAdapter. A filter change restarts at page 1, while scrolling requests the next page with
 * the same filters.
 */
package com.soldavo.android.ui.fragment

import org.koin.java.KoinJavaComponent

import com.soldavo.android.ui.util.isInvalidId
import com.soldavo.android.analytics.IdPageLoadEvent
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.controller.BrowseKindMoreTitlesControllerImpl
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.filter.FilterSortBarDelegate
import com.soldavo.android.ui.recyclerview.GenericHeader
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.GenericBrowsePresenterSelector
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.uiutils.UuidKt
import okio.Path
import com.soldavo.android.ui.fragment.BundleUtil

class BrowseKindMoreTitlesFragment : BaseFragment() {

    val controller = BrowseKindMoreTitlesControllerImpl(KoinJavaComponent.get<WebService>(WebService::class.java))

    private lateinit var recyclerView: RecyclerView

    /**
     * Number of the last page requested. The adapter's DataSource raises it before each further
     * request, and a filter change sets it back to 1.
     */
    var page = 1

    private var viewTitle: String = ""

    /**
     * Filters the next page request is sent with. The sort bar sets them, and they are replaced
     * with whatever each result set reports.
     */
    var currentFilters = emptyMap<FilterType, Filter>()
    private lateinit var filterSortBarDelegate: FilterSortBarDelegate

    /**
     * Stays false until results have been applied, so each resume before then calls
     * controller.initialize again.
     */
    private var initialized = false

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.filtered_browse_fragment, container, false)
        // A fresh view has no adapter yet, so the state that drives the first load is reset here.
        initialized = false
        page = 1

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
                .apply { setHasFixedSize(true) }

        // setup filter UI bar
        filterSortBarDelegate = FilterSortBarDelegate(view.context, this::onFiltersModified)
            .apply { setupForSearchAndBrowse(view.findViewById(R.id.filter_sort_bar), recyclerView) }

        val arguments = arguments

        controller.popular = arguments?.getBoolean("EXTRA_IS_POPULAR") ?: false
        controller.featured = arguments?.getBoolean("EXTRA_IS_FEATURED") ?: false

        val kind: Kind? = BundleUtil.extractKindFromBundle(arguments)
        // A missing kind gives -1, and the page-load event below is sent only when this id passes
        // isInvalidId.
        val kindId = kind?.id ?: -1L

        // Any fragment that is not marked popular is logged as featured, whatever
        // EXTRA_IS_FEATURED holds.
        val viewName =
            if (controller.popular) BusinessAnalyticsViewName.BROWSE_KIND_POPULAR else BusinessAnalyticsViewName.BROWSE_KIND_FEATURED
        if (!kindId.isInvalidId()) {
            controller.businessAnalyticsWebService.onPageLoaded(IdPageLoadEvent(viewName, kindId))
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        FragmentUtils.setupToolbarForNonNavigationFragment(fragmentHost)
        FragmentUtils.setToolbarTitle(fragmentHost, viewTitle)

        // The controller's callback points here only between onResume and onPause.
        controller.callback = this
        if (!initialized) {
            controller.initialize(arguments)
        }
    }

    override fun onPause() {
        super.onPause()
        controller.callback = null
    }

    fun onFiltersModified(currentFilters: Map<FilterType, Filter>) {
        page = 1
        this.currentFilters = currentFilters

        // Page 1 makes applyResults replace the list and scroll back to the top.
        controller.refine(1, currentFilters)
    }

    fun onFailure(error: String) {
        ensureActivityAndFragmentState { activity ->
            showFailureSnackbar(error, activity)
        }
    }

    private fun showFailureSnackbar(message: String, activity: Activity) {
        // The indefinite snackbar stays until the user taps OK, which dismisses it.
        val snackBar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_INDEFINITE)
        snackBar.setAction(R.string.ok_button_label) { /* ok */ }
        snackBar.updateMaxLinesForHoopla()
        snackBar.show()
    }

    fun onResults(viewTitle: String, kindName: KindName, formatSearch: Boolean, titles: List<TitleListItem>, filters: Map<FilterType, Filter>, page: Int) {
        ensureActivityAndFragmentState { activity ->
            applyResults(page, titles, viewTitle, filters, kindName, formatSearch, activity)
        }
    }

    private fun applyResults(page: Int, titles: List<TitleListItem>, viewTitle: String, filters: Map<FilterType, Filter>, kind: KindName, formatSearch: Boolean, activity: Activity) {
        // An empty later page means the list has run out, so nothing is appended and no "no
        // results" row is added.
        if (page > 1 && titles.isEmpty()) {
            return
        }

        this.viewTitle = viewTitle
        currentFilters = filters
        FragmentUtils.setToolbarTitle(fragmentHost, viewTitle)

        filterSortBarDelegate.updateForSearchAndBrowse(filters, controller.availabilityFilterVisible)

        val items = mutableListOf<Any>()
        val adapter = recyclerView.adapter

        // On page 1 the list is rebuilt. Empty titles give [GenericHeader, NoResultsHeader].
        if (page == 1) {
            items.add(GenericHeader())
        }

        if (titles.isEmpty()) {
            items.add(NoResultsHeader())
        } else {
            items.addAll(titles)
        }

        // Once an adapter exists, page 1 replaces its items and later pages append to them.
        if (adapter != null && adapter is ObjectAdapter) {
            if (page == 1) {
                adapter.setItems(items)
            } else {
                adapter.addItems(items)
            }
        } else {
            val itemsPerRow = deviceConfiguration.getItemsPerRow()

            // When the list needs more items, the DataSource increments page before the request,
            // so after page 1 it calls refine(2, currentFilters).
            recyclerView.adapter = ObjectAdapter(
                activity,
                items,
                GenericBrowsePresenterSelector(fragmentHost, kind, false, formatSearch, itemsPerRow, true),
                object : ObjectAdapter.DataSource { override fun getMoreItems() = controller.refine(++this@BrowseKindMoreTitlesFragment.page, currentFilters) }
            )
            Util.applyVerticalGridLayoutAndGridItemDecoration(activity, recyclerView, itemsPerRow)
        }

        if (page == 1) {
            recyclerView.scrollToPosition(0)
        }

        val viewName =
            if (controller.popular) BusinessAnalyticsViewName.BROWSE_KIND_POPULAR else BusinessAnalyticsViewName.BROWSE_KIND_FEATURED
        this@BrowseKindMoreTitlesFragment.viewName = viewName

        // Marks the first load as done, so later resumes only reattach the callback.
        initialized = true
    }

}

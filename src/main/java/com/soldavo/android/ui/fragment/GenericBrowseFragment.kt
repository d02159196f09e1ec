/*
 * Shows a paged grid of titles for one browse target (a collection, genre, publisher, tag or
 * subject) read from the fragment arguments, with a filter and sort bar above it. `inflateView`
 * builds the list and the bar, sends page-load analytics and picks the view name. `onResume` makes
 * the fragment the controller's callback and starts the controller once; `onPause` clears the
 * callback. The controller then answers with `onResults` for each page, or with `onError`. Page 1
 * replaces the list and later pages append to it; the adapter's callback asks for the next page,
 * and a filter change restarts the list at page 1.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.controller.GenericBrowseControllerImpl
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.IdPageLoadEvent
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.filter.FilterSortBarDelegate
import com.soldavo.android.ui.recyclerview.GenericHeader
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.GenericBrowsePresenterSelector
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.util.isInvalidId
import com.soldavo.android.ui.fragment.BundleUtil.extractCollection
import com.soldavo.android.ui.fragment.BundleUtil.extractGenreId
import com.soldavo.android.ui.fragment.BundleUtil.extractPublisherId
import com.soldavo.android.ui.fragment.BundleUtil.hasCollectionData
import com.soldavo.android.ui.fragment.BundleUtil.hasGenreData
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get

class GenericBrowseFragment : BaseFragment() {

    /**
     * The WebService comes from Koin; this fragment is the controller's callback only between
     * onResume and onPause.
     */
    val controller: GenericBrowseControllerImpl = GenericBrowseControllerImpl(get(WebService::class.java))

    private lateinit var recyclerView: RecyclerView

    /**
     * Stays false until the first onResults finishes; while false, onResume starts the controller
     * and onResults sets the toolbar title.
     */
    private var initialized = false
    private var viewTitle = ""

    /**
     * Read once when the fragment is built, then used for both the presenter selector and the grid
     * layout.
     */
    private val itemsPerRow = Framework.deviceConfiguration.getItemsPerRow()

    private lateinit var filterSortBarDelegate: FilterSortBarDelegate

    /**
     * Last requested page, counted from 1; the adapter callback increments it and a new view or a
     * filter change resets it.
     */
    var page = 1
    /**
     * Filters sent with each next-page request; onResults replaces them with the controller's
     * filters and onFiltersModified with the user's choice.
     */
    var currentFilters: Map<FilterType, Filter> = mapOf()

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.filtered_browse_activity, container, false)
        // Resetting here makes a recreated view call controller.initialize again in onResume and
        // start again from page 1.
        initialized = false
        page = 1
        recyclerView = rootView.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)

        filterSortBarDelegate = FilterSortBarDelegate(
                rootView.context,
                this::onFiltersModified
        )

        filterSortBarDelegate.setupForSearchAndBrowse(rootView.findViewById(R.id.filter_sort_bar), recyclerView)

        val arguments = arguments

        // Reads -1 when the key or the whole bundle is missing; in that case the id comes from a
        // collection object in the bundle, if there is one.
        var collectionId = arguments?.getLong("EXTRA_COLLECTION_ID", -1L) ?: -1L
        if (collectionId.isInvalidId()) {
            extractCollection(arguments)?.let { collectionId = it.id }
        }

        // The collection event is sent on its own, while genre and subject exclude each other with
        // genre first, so a bundle holding both a collection id and a genre id sends two events.
        controller.businessAnalyticsWebService.run {
            if (!collectionId.isInvalidId()) {
                onPageLoaded(IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_COLLECTION, collectionId))
            }

            val genreId = extractGenreId(arguments)

            if (!genreId.isInvalidId()) {
                onPageLoaded(IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_GENRE, genreId))
            } else {
                // The subject id is a string, and an empty string counts as absent.
                val subjectId = arguments?.getString("EXTRA_SUBJECT_ID", "") ?: ""
                if (subjectId.isNotEmpty()) {
                    onPageLoaded(IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_SUBJECT, subjectId))
                }
            }
        }

        // The first matching case wins: genre, publisher, collection, tag, then subject. This is
        // set apart from the events above, so a bundle with only a publisher id sends no page-load
        // event but still gets BROWSE_COMIC_PUBLISHER.
        val viewName = when {
            hasGenreData(arguments) -> BusinessAnalyticsViewName.BROWSE_GENRE
            extractPublisherId(arguments) != -1L -> BusinessAnalyticsViewName.BROWSE_COMIC_PUBLISHER
            hasCollectionData(arguments) -> BusinessAnalyticsViewName.BROWSE_KIND_COLLECTIONS
            // Elvis binds tighter than !=, so a missing bundle or key yields -1 and this case
            // fails.
            arguments?.getLong("EXTRA_TAG_ID", -1L) ?: -1L != -1L -> BusinessAnalyticsViewName.BROWSE_TAG
            arguments?.containsKey("EXTRA_SUBJECT_ID") ?: false -> BusinessAnalyticsViewName.BROWSE_SUBJECT
            else -> BusinessAnalyticsViewName.UNKNOWN
        }

        this@GenericBrowseFragment.viewName = viewName

        return rootView
    }

    fun onError(errorMessage: String) {
        // The indefinite snackbar stays until the user taps OK, which dismisses it.
        val snackbar = Snackbar.make(recyclerView, errorMessage, Snackbar.LENGTH_INDEFINITE)
        snackbar.updateMaxLinesForHoopla()
        snackbar.setAction(R.string.ok_button_label) { }
        snackbar.show()
    }

    override fun onPause() {
        super.onPause()
        controller.callback = null
    }

    fun onResults(viewTitle: String,
                  page: Int,
                  kindName: KindName,
                  allowSample: Boolean,
                  items: List<TitleListItem>,
                  filters: Map<FilterType, Filter>) {
        // Nothing runs while no activity is attached; inside run, this is the activity, so the
        // fragment's fields need the qualified this.
        activity?.run {
            // An empty page after the first ends paging: nothing is appended, no no-results row is
            // added and initialized is left unchanged.
            if (page > 1 && items.isEmpty()) {
                return
            }

            this@GenericBrowseFragment.viewTitle = viewTitle
            this@GenericBrowseFragment.currentFilters = filters

            // The bar is redrawn from the filters the controller returned, and the controller
            // decides whether the availability filter shows.
            filterSortBarDelegate.updateForSearchAndBrowse(filters, controller.availabilityFilterVisible)

            // The title is only set here before the first result; after that, onResume sets it.
            if (!initialized) {
                fragmentHost.setToolbarTitle(viewTitle)
            }

            val displayItems = ArrayList<Any>()

            val adapter = recyclerView.adapter

            if (page == 1) {
                displayItems.add(GenericHeader())
            }

            // An empty first page shows the header followed by a single no-results row.
            if (items.isEmpty()) {
                displayItems.add(NoResultsHeader())
            } else {
                displayItems.addAll(items)
            }

            // if the adapter is already created, then add the items for the pager, else create the adapter
            if (adapter != null && adapter is ObjectAdapter) {
                if (page == 1) {
                    adapter.setItems(displayItems)
                } else {
                    adapter.addItems(displayItems)
                }
            } else {
                val presenterSelector = GenericBrowsePresenterSelector(
                        fragmentHost,
                        kindName,
                        false,
                        allowSample,
                        itemsPerRow,
                        true
                )
                // The first argument is the activity, from run. The callback increments page and
                // asks the controller for that page with currentFilters.
                recyclerView.adapter = ObjectAdapter(this, displayItems, presenterSelector) {
                    this@GenericBrowseFragment.page++
                    controller.refine(this@GenericBrowseFragment.page, currentFilters)
                }
                Util.applyVerticalGridLayoutAndGridItemDecoration(activity, recyclerView, itemsPerRow)
            }

            // Page 1 jumps back to the top, so a filter change shows the new list from its start.
            if (page == 1) {
                recyclerView.scrollToPosition(0)
            }

            initialized = true
        }
    }

    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()

        controller.callback = this

        // Later resumes keep the existing list and do not reload it.
        if (!initialized) {
            controller.initialize(arguments)
        }

        fragmentHost.setToolbarTitle(viewTitle)
    }

    /**
     * Starts over at page 1, so the page 1 result that comes back replaces the list instead of
     * appending to it.
     */
    private fun onFiltersModified(updatedFilters: Map<FilterType, Filter>) {
        page = 1
        currentFilters = updatedFilters

        controller.refine(page, updatedFilters)
    }
}

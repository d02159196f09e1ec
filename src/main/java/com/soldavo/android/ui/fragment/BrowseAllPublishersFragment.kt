/*
 * Shows a grid of publishers, loaded page by page, that the user can re-sort from a bottom sheet.
 * The controller loads pages and reports back through onPublishersLoaded or onError. The fragment
 * registers itself as the controller's callback in onResume and clears it in onPause. The shared
 * page counter drives the list: page 1 replaces the items and scrolls to the top, later pages are
 * appended, and the adapter requests each next page by incrementing that counter. A sort change
 * resets the counter and reloads page 1.
 */
package com.soldavo.android.ui.fragment

import org.koin.java.KoinJavaComponent

import com.soldavo.android.ui.util.isInvalidId
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.PublisherSort
import com.soldavo.android.controller.BrowseAllPublishersController
import com.soldavo.android.controller.BrowseAllPublishersControllerImpl
import com.soldavo.android.ui.bottomsheet.PublisherSortBottomSheetDialog
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.onPublisherSelected
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.IdPageLoadEvent
import com.soldavo.android.ui.listener.ViewHidingRecyclerListener
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.PublisherPresenter
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.uiutils.UuidKt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.fragment.BundleUtil

class BrowseAllPublishersFragment : BaseFragment(), BrowseAllPublishersController.Callback {

    /**
     * Declared as the interface, but every use of callback, initialize, load or analytics casts it
     * to BrowseAllPublishersControllerImpl, so it must stay that implementation.
     */
    val controller: BrowseAllPublishersController =
            BrowseAllPublishersControllerImpl()
    /**
     * Current sort, passed with every load and shown preselected in the sort dialog.
     */
    var sort: PublisherSort = PublisherSort.POPULARITY
    /**
     * Last page requested. The adapter's dataSource pre-increments it, so after page 1 the first
     * scroll-triggered load asks for page 2, then 3.
     */
    var page: Int = 1
    private lateinit var recyclerView: RecyclerView
    private lateinit var filterSortBar: ViewGroup
    private var bottomSheetDialog: PublisherSortBottomSheetDialog? = null

    /**
     * Becomes true only after a result is shown. Until then each onResume asks the controller to
     * initialize again, so a failed first load is retried on return.
     */
    private var initialized: Boolean = false

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.filtered_browse_fragment, container, false)

        filterSortBar = root.findViewById(R.id.filter_sort_bar)

        val recyclerView = root.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        // The top padding equals the sort bar height, so the first row starts below the bar that
        // overlays the list. With clipToPadding off, rows scroll under the bar, which the scroll
        // listener hides and shows.
        recyclerView.setPadding(0, recyclerView.context.resources.getDimensionPixelSize(R.dimen.search_sort_filter_bar_height), 0, 0)
        recyclerView.clipToPadding = false
        recyclerView.addOnScrollListener(ViewHidingRecyclerListener(filterSortBar))
        this.recyclerView = recyclerView
        // The view can be rebuilt while this fragment instance lives on, so the flag and page are
        // reset to make the next onResume load page 1 into the new, empty list.
        initialized = false
        page = 1

        val context = activity as Context
        val density = FrameworkServiceFactory.getInstance().deviceConfiguration.getDensity()
        val paddingSide = context.resources.getDimensionPixelOffset(R.dimen.title_details_rl_padding)
        val baseSize = density * 15

        ContextCompat.getColor(context, R.color.details_divider_color)
        ContextCompat.getColor(context, R.color.primary_color)
        ContextCompat.getColor(context, R.color.hoopla_text1)
        ContextCompat.getColor(context, R.color.hoopla_text2)

        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2).setMargins(
                paddingSide,
                baseSize,
                paddingSide,
                0
        )
        LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = baseSize
            gravity = Gravity.CENTER_HORIZONTAL
        }

        // findViewById also matches the view itself, so this resolves to the same bar found above.
        val filterSortBar = this.filterSortBar.findViewById<ViewGroup>(R.id.filter_sort_bar)
        if (filterSortBar != null) {
            val filter = filterSortBar.findViewById<TextView>(R.id.filter)
            val sort = filterSortBar.findViewById<TextView>(R.id.sort_label)
            val availability = filterSortBar.findViewById<TextView>(R.id.availability_label)

            // Only the sort label stays visible and clickable; the filter and availability labels
            // are hidden.
            filter?.apply {
                setTextAppearance(R.style.LabelMedium)
                visibility = View.GONE
            }
            sort?.apply {
                setTextAppearance(R.style.LabelMedium)
                setOnClickListener(::onSortClicked)
                visibility = View.VISIBLE
            }
            availability?.apply {
                setTextAppearance(R.style.LabelMedium)
                visibility = View.GONE
            }
        }

        // Page load analytics are only sent for a valid kind id
        val selector = controller as BrowseAllPublishersControllerImpl
        val kindId = BundleUtil.extractKindIdFromBundle(arguments)
        if (!kindId.isInvalidId()) {
            selector.businessAnalyticsWebService
                    .onPageLoaded(IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_KIND_PUBLISHERS, kindId))
        }

        return root
    }

    override fun onResume() {
        super.onResume()

        FragmentUtils.setupToolbarForNonNavigationFragment(fragmentHost)
        FragmentUtils.setToolbarTitle(fragmentHost, getString(R.string.publishers_label))

        // The controller reports results back to this fragment
        val selector = controller as BrowseAllPublishersControllerImpl
        selector.callback = this

        if (!initialized) {
            selector.initialize(arguments)
        }
    }

    /**
     * Clearing the callback stops results that arrive while paused from reaching this fragment.
     * onResume sets it again.
     */
    override fun onPause() {
        super.onPause()

        (controller as BrowseAllPublishersControllerImpl).callback = null
    }

    /**
     * The dialog is kept in a field so that onPublishersLoaded can refresh it after a reload.
     */
    private fun onSortClicked(view: View) {
        ensureActivityAndFragmentState {
            bottomSheetDialog = PublisherSortBottomSheetDialog(
                    activity = it,
                    sorts = arrayOf(
                            PublisherSort.POPULARITY,
                            PublisherSort.A_Z,
                            PublisherSort.Z_A
                    ),
                    selectedSort = sort,
                    onSortUpdated = this::onUpdatedSort
            )
            bottomSheetDialog?.show()
        }
    }

    /**
     * Loads page 1 directly rather than through the adapter. When that result arrives, page 1
     * replaces the list and scrolls to the top.
     */
    internal fun onUpdatedSort(sort: PublisherSort) {
        this.sort = sort
        this.page = 1
        val selector = controller as BrowseAllPublishersControllerImpl
        selector.load(1, sort)
    }

    /**
     * Example: after page 1 shows 20 publishers, scrolling calls dataSource, which sets page to 2
     * and loads it. Page 2's results are appended. If page 3 comes back empty, nothing changes. An
     * empty page 1 still goes through and clears the list.
     */
    override fun onPublishersLoaded(kindId: Long, page: Int, publishers: List<Publisher>) {
        ensureActivityAndFragmentState {
            // An empty page after the first is treated as the end of the list and leaves the list,
            // scroll position and dialog as they are.
            if (page > 1 && publishers.isEmpty()) {
                return@ensureActivityAndFragmentState
            }

            val items: ArrayList<Any> = ArrayList()
            items.addAll(publishers)

            // The first result builds the adapter and grid layout; later results reuse it,
            // replacing items on page 1 and appending otherwise.
            if (recyclerView.adapter is ObjectAdapter) {
                if (page == 1) {
                    (recyclerView.adapter as ObjectAdapter).setItems(items)
                } else {
                    (recyclerView.adapter as ObjectAdapter).addItems(items)
                }
            } else {
                val itemsPerRow = deviceConfiguration.getItemsPerRow()

                // The presenter reports item clicks to onPublishersLoadedItem. The dataSource
                // lambda is how the adapter asks for more: it advances the fragment's page counter
                // and loads with the sort current at that moment.
                recyclerView.adapter = ObjectAdapter(
                        context = it,
                        items = items,
                        presenter = PublisherPresenter(
                                fragmentHost = fragmentHost,
                                kindId = kindId,
                                thumbnailWidthHeight = deviceConfiguration.getThumbnailWidth(),
                                onItemSelected = this::onPublishersLoadedItem
                        ),
                        dataSource = { controller.load(++this@BrowseAllPublishersFragment.page, sort) }
                )
                Util.applyVerticalGridLayoutAndGridItemDecoration(it, recyclerView, itemsPerRow)
            }

            if (page == 1) {
                recyclerView.scrollToPosition(0)
            }

            // Lets an open sort dialog update once the re-sorted results have arrived.
            bottomSheetDialog?.updateViews()

            this@BrowseAllPublishersFragment.viewName = BusinessAnalyticsViewName.BROWSE_KIND_PUBLISHERS

            // Set only on a successful callback, so an error before the first result leaves
            // initialization to be retried.
            initialized = true
        }
    }

    /**
     * Sends the selection event on the analytics service's dispatcher in a new scope that is not
     * tied to this fragment's lifecycle, so the event is still sent if the user navigates away at
     * once.
     */
    private fun onPublishersLoadedItem(publisher: Publisher) {
        val selector = controller as BrowseAllPublishersControllerImpl
        val analytics = selector.businessAnalyticsWebService
        CoroutineScope(analytics.dispatcher).launch {
            analytics.onPublisherSelected(publisher.id.toString())
        }
    }

    /**
     * The error snackbar stays until dismissed. Its OK action does nothing beyond dismissing it,
     * and no reload is started here.
     */
    override fun onError() {
        ensureActivityAndFragmentState {
            recyclerView.let {
                val snackbar = Snackbar.make(it, it.resources.getText(R.string.generic_error), Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(R.string.ok_button_label) {}
                snackbar.updateMaxLinesForHoopla()
                snackbar.show()
            }
        }
    }
}

/*
 * Shows a publisher's browse screen in one RecyclerView, in one of two layouts chosen by which
 * controller callback arrives. onComicData builds an imprint, recent-title and series list that
 * pages through moreSeries. onResults builds a filtered title grid that pages through refine.
 * inflateView resets paging state and calls onPageLoaded with the arguments. onResume attaches the
 * fragment as the controller's callback and calls initialize until a result has been shown, and
 * onPause detaches it. Filter-bar changes restart at page 1, and each later page is requested by
 * the adapter's DataSource after incrementing page.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.soldavo.android.ui.recyclerview.ObjectAdapter.DataSource
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.Imprint
import com.soldavo.android.bean.Publisher
import com.soldavo.android.controller.BrowsePublisherController
import com.soldavo.android.controller.BrowsePublisherControllerImpl
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.squareup.picasso.LruCache

import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.filter.FilterSortBarDelegate
import com.soldavo.android.ui.recyclerview.GenericHeader
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.GenericBrowsePresenterSelector
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import okio.Path

class BrowsePublisherFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView

    private lateinit var filterSortBarDelegate: FilterSortBarDelegate

    /**
     * Built with the WebService from Koin when the fragment is constructed. Every use below casts
     * it to BrowsePublisherControllerImpl, so any other implementation would throw
     * ClassCastException there.
     */
    val controller: BrowsePublisherController = BrowsePublisherControllerImpl(get(WebService::class.java))

    /**
     * Stays false until onComicData or onResults runs, so onResume keeps calling initialize only
     * while nothing has been shown for this view.
     */
    private var initialized: Boolean = false

    /**
     * A 1-based page number shared by both layouts. The DataSource lambdas pre-increment it, so
     * the first "more" request asks for page 2.
     */
    var page = 1

    /**
     * Holds the filters last applied, so the results DataSource requests later pages with the same
     * filters.
     */
    var currentFilters = mapOf<FilterType, Filter>()

    override fun inflateView(
        layoutInflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.filtered_browse_fragment, parent, false)
        // Both fields are reset because a recreated view starts empty and must be loaded again
        // from page 1.
        initialized = false
        page = 1

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
        }
        filterSortBarDelegate = FilterSortBarDelegate(
            view.context,
            ::onFiltersModified
        ).also {
            it.setupForSearchAndBrowse(
                view.findViewById(R.id.filter_sort_bar),
                recyclerView
            )
        }

        // Runs before onResume sets the callback, so anything reported synchronously here has no
        // fragment to reach yet.
        with(controller as BrowsePublisherControllerImpl) {
            onPageLoaded(arguments)
        }

        return view
    }

    /**
     * Restarts paging for the new filters. The page-1 answer in onResults then replaces the
     * adapter's items instead of appending.
     */
    internal fun onFiltersModified(filters: Map<FilterType, Filter>) {
        page = 1
        currentFilters = filters
        (controller as BrowsePublisherControllerImpl).refine(page, filters)
    }

    /**
     * Cached so onResume can put the title back after the toolbar was changed elsewhere.
     */
    private var viewTitle: String = ""

    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()

        fragmentHost.setToolbarTitle(viewTitle)

        // The callback is set again on every resume because onPause clears it.
        with(controller as BrowsePublisherControllerImpl) {
            callback = this@BrowsePublisherFragment
            if (!this@BrowsePublisherFragment.initialized) {
                initialize(this@BrowsePublisherFragment.arguments)
            }
        }
    }

    /**
     * Sections with empty lists are left out. For example, no imprints, 3 recent titles and 2
     * series give [RecentTitles, SeriesLabelHeader, s1, s2].
     */
    fun onComicData(
        publisher: Publisher,
        kindId: Long,
        estEnabled: Boolean,
        imprints: List<Imprint>,
        recent: List<TitleListItem>,
        series: List<SeriesListItem>
    ) = ensureActivityAndFragmentState { activity: Activity ->
        val spanSize = deviceConfiguration.getItemsPerRow()
        val data = mutableListOf<Any>().apply {
            if (imprints.isNotEmpty()) add(ImprintList(imprints))
            if (recent.isNotEmpty()) add(RecentTitles(recent))
            if (series.isNotEmpty()) {
                add(SeriesLabelHeader())
                addAll(series)
            }
        }
        initialized = true
        viewTitle = publisher.name
        fragmentHost.setToolbarTitle(viewTitle)
        recyclerView.apply {
            // The adapter's DataSource asks for the next series page, which onMoreSeries later
            // appends.
            val adapter = ObjectAdapter(
                activity,
                data,
                BoundsRule(
                    this@BrowsePublisherFragment,
                    activity,
                    publisher,
                    kindId,
                    estEnabled,
                    spanSize,
                    controller
                ),
                object : DataSource { override fun getMoreItems() = controller.moreSeries(++this@BrowsePublisherFragment.page) }
            )
            addItemDecoration(ComicDecorator(activity, adapter))
            this.adapter = adapter
            Util.applyVerticalGridLayout(activity, this, spanSize)
        }
    }

    /**
     * Appends only when the current adapter is an ObjectAdapter; otherwise the series are dropped.
     */
    fun onMoreSeries(series: List<SeriesListItem>) = ensureActivityAndFragmentState {
        (recyclerView.adapter as? ObjectAdapter)?.addItems(series)
    }

    /**
     * A later page with no titles returns early, so an exhausted list keeps its rows and gets no
     * NoResultsHeader. Page 1 always starts with a GenericHeader. An empty page 1 yields
     * [GenericHeader, NoResultsHeader].
     */
    fun onResults(
        viewTitle: String,
        estEnabled: Boolean,
        titles: List<TitleListItem>,
        filters: Map<FilterType, Filter>,
        page: Int
    ) = ensureActivityAndFragmentState { activity: Activity ->
        if (page > 1 && titles.isEmpty()) return@ensureActivityAndFragmentState

        this.viewTitle = viewTitle
        currentFilters = filters
        fragmentHost.setToolbarTitle(viewTitle)
        filterSortBarDelegate.updateForSearchAndBrowse(
            currentFilters, (controller as BrowsePublisherControllerImpl).availabilityFilterVisible
        )

        val dataToAdd = mutableListOf<Any>()
        val adapter = recyclerView.adapter
        // Page 1 starts a fresh list and later pages only add rows, so only the first page carries
        // the header.
        if (page == 1) dataToAdd.add(GenericHeader())
        if (titles.isEmpty()) {
            dataToAdd.add(NoResultsHeader())
        } else {
            dataToAdd.addAll(titles)
        }
        // Any existing ObjectAdapter is reused, including one built by onComicData. setItems swaps
        // in the new list on page 1, and addItems appends on later pages.
        if (adapter is ObjectAdapter) {
            if (page == 1) {
                adapter.setItems(dataToAdd)
            } else {
                adapter.addItems(dataToAdd)
            }
        } else {
            val spanSize = deviceConfiguration.getItemsPerRow()
            val presenterSelector = GenericBrowsePresenterSelector(
                fragmentHost,
                null,
                false,
                estEnabled,
                spanSize,
                true
            )
            // The DataSource reads currentFilters when it is invoked, not when it is created, so
            // paging follows the latest filters.
            recyclerView.adapter = ObjectAdapter(activity, dataToAdd, presenterSelector, object : DataSource { override fun getMoreItems() = controller.refine(++this@BrowsePublisherFragment.page, currentFilters) })
            Util.applyVerticalGridLayoutAndGridItemDecoration(activity, recyclerView, spanSize)
        }
        // Moves back to the top so a new filter's results are not shown from the old scroll
        // position.
        if (page == 1) recyclerView.scrollToPosition(0)
        initialized = true
    }

    /**
     * The message stays until the user taps the empty OK action, since Snackbar dismisses itself
     * on an action click.
     */
    fun onFailure(error: String) = ensureActivityAndFragmentState {
        Snackbar
            .make(recyclerView, error, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.ok_button_label) {}
            .apply { updateMaxLinesForHoopla() }
            .show()
    }

    /**
     * Clearing the callback means the controller's callback no longer points at this fragment
     * while it is paused.
     */
    override fun onPause() {
        super.onPause()

        (controller as BrowsePublisherControllerImpl).callback = null
    }

    /**
     * Marker items placed in the comic list by onComicData; the presenters bind them by type.
     */
    internal class ImprintList(@JvmField val imprints: List<Imprint>)

    internal class RecentTitles(val titles: List<TitleListItem>)

    internal class SeriesLabelHeader

    /**
     * Sets spacing per view type of the adapter. Type 0 gets only a top gap, types 1 and 2 get top
     * and bottom gaps, and every other type gets the column gap on all four sides.
     */
    internal class ComicDecorator(context: Activity, private val adapter: ObjectAdapter) :
        RecyclerView.ItemDecoration() {

        /**
         * Gap used for ordinary grid cells.
         */
        private val offset: Int = context.resources
            .getDimensionPixelSize(R.dimen.recycler_view_column_between_width)

        /**
         * Vertical gap used for the full-width rows of types 0, 1 and 2.
         */
        private val nonStandardOffset: Int = context.resources
            .getDimensionPixelSize(R.dimen.comic_browse_list_item_offset_tb)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildLayoutPosition(view)
            val viewType = adapter.getItemViewType(position)
            when (viewType) {
                0 -> with(outRect) {
                    left = 0
                    top = nonStandardOffset
                    right = 0
                    bottom = 0
                }
                1, 2 -> with(outRect) {
                    left = 0
                    top = nonStandardOffset
                    right = 0
                    bottom = nonStandardOffset
                }
                else -> with(outRect) {
                    left = offset
                    top = offset
                    right = offset
                    bottom = offset
                }
            }
        }
    }

    /**
     * Shows a RecentTitles item as one row that spans the whole grid, holding a horizontally
     * scrolling carousel of titles.
     */
    internal class RecentTitlesPresenter(
        internal val fragmentHost: FragmentHost,
        internal val kindId: Long,
        internal val publisher: Publisher,
        private val estEnabled: Boolean,
        private val spanSize: Int
    ) : ObjectAdapter.Presenter {

        /**
         * Returns the grid's items-per-row so the carousel row fills the full width.
         */
        override fun getItemSpanSize(): Int = spanSize

        override fun onCreateViewHolder(
            context: Context,
            layoutInflater: LayoutInflater,
            parent: ViewGroup
        ): RecyclerView.ViewHolder {
            val viewRoot = layoutInflater.inflate(
                R.layout.header_horizontal_carousel_list_item, parent, false
            )
            val recyclerView = viewRoot.findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.apply {
                setHasFixedSize(true)
                // Decoration is added once per created view holder, so rebinding a recycled holder
                // does not stack more gaps.
                addItemDecoration(
                    GridItemDecoration(
                        context,
                        8
                    )
                )
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }
            return object : RecyclerView.ViewHolder(viewRoot) {}
        }

        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            item: Any,
            selected: Int,
            initialize: Int
        ) {
            val view = viewHolder.itemView
            // Copies the titles so the nested adapter gets its own list and does not share the
            // item's list.
            val titles = (item as RecentTitles).titles.toMutableList()
            view.apply {
                findViewById<TextView>(R.id.header).setText(R.string.recent_label)
                findViewById<View>(R.id.more).setOnClickListener {
                }
                // A new nested adapter is created on every bind. Its null DataSource means the
                // carousel never asks for more titles.
                findViewById<RecyclerView>(R.id.recycler_view).adapter =
                    ObjectAdapter(context, ArrayList<Any>(titles), TitleListItemPresenter(
                        fragmentHost,
                        null,
                        TitleListItemPresenter.Configuration(
                            estEnabled,
                            true,
                            showReleaseDate = true
                        )),
                        null)
            }
        }

        override fun onItemSelected(item: Any) {
        }
    }
}

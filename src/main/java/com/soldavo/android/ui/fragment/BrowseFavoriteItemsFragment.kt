/*
 * Shows the user's favorite artists or series as a paged grid with a search row on top and a sort
 * bar above the list. inflateView builds the views, reads the item type from the arguments and
 * reports a page-load event. onResume attaches the fragment to the controller and, until data has
 * arrived, starts the first fetch. Results come in through onArtistItemsFetched or
 * onSeriesItemsFetched, which build or extend the adapter's list. Scrolling asks InnerDataSource
 * for the next page, while a new sort or search resets to page 1. The fields sort, searchQuery,
 * page and initialized hold the request state that all of these paths share.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.controller.BrowseFavoriteItemsController
import com.soldavo.android.ui.bottomsheet.FavoritesSortBottomSheetDialog
import com.soldavo.android.ui.recyclerview.ArtistSummaryViewHolder
import com.soldavo.android.ui.recyclerview.SeriesListItemViewHolder
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.listener.ViewHidingRecyclerListener
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.GenreCarouselPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.HeaderPresenter
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.ui.recyclerview.v2.presenter.SeriesListItemPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.ArtistSummaryPresenter
import com.soldavo.android.di.koin.instance.ResolutionContext
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * The favorite item type comes from the "EXTRA_FAVORITE_ITEM_TYPE" argument and the toolbar title
 * from "EXTRA_TOOL_BAR_TITLE_ID".
 */
class BrowseFavoriteItemsFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var filterSortBar: ViewGroup

    /**
     * Built as a ResolutionContext, and every use casts it back to that type to reach fetchItems,
     * qualifier, parameters and scope.
     */
    private val controller: BrowseFavoriteItemsController = ResolutionContext(get<WebService>(WebService::class.java))

    /**
     * Kept so onError can dismiss the open sort dialog and onItemsFetched can refresh it.
     */
    private var bottomSheetDialog: FavoritesSortBottomSheetDialog? = null

    /**
     * Handed to each ObjectAdapter this fragment creates, so the adapter can ask for the next
     * page.
     */
    private val dataSource = InnerDataSource(this)

    /**
     * Set true by the first accepted delivery. onResume fetches only while it is false, and
     * inflateView clears it because a new view has no adapter yet.
     */
    private var initialized = false

    private var sort = FavoritesSort.NONE

    /**
     * Grid column count from the device configuration, also passed to the presenters.
     */
    private var itemsPerRow = 1

    /**
     * Last page that was delivered, not last requested. If page 3 has arrived, getMoreItems asks
     * for page 4 and keeps asking for 4 until a non-empty page 4 arrives.
     */
    private var page = 1

    private var searchQuery: String = ""

    /**
     * Reads the fragment's query, sort and page at call time, so a more-items request always uses
     * the current search and sort, and it always forces the fetch.
     */
    private class InnerDataSource(private val fragment: BrowseFavoriteItemsFragment) : ObjectAdapter.DataSource {
        override fun getMoreItems() {
            (fragment.controller as ResolutionContext).fetchItems(fragment.searchQuery, fragment.sort, fragment.page + 1, true)
        }
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.recycler_view_with_shadow_and_filter_sort, container, false)
        // A fresh view has no adapter, so loading must start again from page 1 even if the
        // fragment instance is reused.
        initialized = false
        page = 1

        itemsPerRow = FrameworkServiceFactory.getInstance().getDeviceConfiguration().getItemsPerRow()

        filterSortBar = view.findViewById(R.id.filter_sort_bar)

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            addItemDecoration(GridItemDecoration(context, 0))
            addOnScrollListener(ViewHidingRecyclerListener(filterSortBar))
        }

        // Must run after filterSortBar is assigned, because applyStyle reads it.
        applyStyle(view)

        (controller as ResolutionContext).qualifier = try {
            // A missing argument, a null bundle or a value of another type makes the cast throw;
            // the catch turns each of these into a null qualifier.
            arguments?.getSerializable("EXTRA_FAVORITE_ITEM_TYPE") as FavoriteItemType
        } catch (ignore: Throwable) {
            null
        }

        (controller as ResolutionContext).qualifier?.let { itemType ->
            when (itemType) {
                // Only ARTIST and SERIES map to an analytics view name; any other type, or a null
                // qualifier, sends no page-load event.
                FavoriteItemType.ARTIST -> BusinessAnalyticsViewName.FAVORITE_ARTIST
                FavoriteItemType.SERIES -> BusinessAnalyticsViewName.FAVORITE_SERIES
                else -> null
            }
        }?.let { viewName ->
            ((controller as ResolutionContext).scope as BusinessAnalyticsServiceImpl).onPageLoaded(
                GenericPageLoadEvent(
                    pageViewName = viewName
                )
            )
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()
        fragmentHost.setToolbarTitle(
            getString(
                try {
                    // Falls back to 0 when the fragment has no arguments.
                    arguments?.getInt("EXTRA_TOOL_BAR_TITLE_ID") ?: 0
                } catch (ignore: Throwable) {
                    0
                }
            )
        )

        (controller as ResolutionContext).parameters = this

        // Once any page has been shown, coming back to the fragment keeps the current list and
        // fetches nothing. Before that, the item type is read again and page 1 is requested.
        if (!initialized) {
            (controller as ResolutionContext).qualifier = try {
                arguments?.getSerializable("EXTRA_FAVORITE_ITEM_TYPE") as FavoriteItemType
            } catch (ignore: Throwable) {
                null
            }
            // The fetch runs on the IO dispatcher, off the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                (controller as ResolutionContext).fetchItems(searchQuery, sort, page, true)
            }
        }
    }

    /**
     * Detaches the fragment from the controller; onResume attaches it again.
     */
    override fun onPause() {
        super.onPause()
        (controller as ResolutionContext).parameters = null
    }

    /**
     * Resetting page to 1 makes the next delivery replace the list instead of appending to it.
     * Unlike onResume, the fetch runs on the calling thread.
     */
    private fun fetchInitialPageOfItems(forced: Boolean) {
        page = 1
        (controller as ResolutionContext).fetchItems(searchQuery, sort, page, forced)
    }

    /**
     * Of the sort bar's labels, only the sort label stays visible and takes clicks; the filter and
     * availability labels are hidden.
     */
    private fun applyStyle(view: View) {
        // Needs an attached activity, because the !! throws when getActivity returns null.
        val activity: Activity = getActivity()!!
        val density = FrameworkServiceFactory.getInstance().getDeviceConfiguration().getDensity()

        val padding = activity.resources.getDimensionPixelOffset(R.dimen.title_details_rl_padding)
        // Scales with density; for example, a density of 3 gives a margin of 45.
        val margin = density * 15

        val dividerColour = ContextCompat.getColor(activity, R.color.details_divider_color)
        val primaryColour = ContextCompat.getColor(activity, R.color.primary_color)
        val text1Colour = ContextCompat.getColor(activity, R.color.hoopla_text1)
        val text2Colour = ContextCompat.getColor(activity, R.color.hoopla_text2)

        val dividerLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            2
        ).apply {
            setMargins(padding, margin, padding, 0)
        }

        val buttonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = margin
            gravity = Gravity.CENTER_HORIZONTAL
        }

        // findViewById also matches the view it is called on, so this can return filterSortBar
        // itself when that view carries the filter_sort_bar id.
        filterSortBar.findViewById<ViewGroup>(R.id.filter_sort_bar)?.let { parent ->
            parent.findViewById<TextView>(R.id.filter)?.apply {
                setTextAppearance(R.style.LabelMedium)
                visibility = View.GONE
            }
            parent.findViewById<TextView>(R.id.sort_label)?.apply {
                setTextAppearance(R.style.LabelMedium)
                setOnClickListener { onSortClicked(it) }
                visibility = View.VISIBLE
            }
            parent.findViewById<TextView>(R.id.availability_label)?.apply {
                setTextAppearance(R.style.LabelMedium)
                visibility = View.GONE
            }
        }
    }

    /**
     * Offers three sort orders with the current one preselected. Choosing one calls onUpdatedSort,
     * and the dialog is kept in bottomSheetDialog.
     */
    internal fun onSortClicked(view: View) {
        ensureActivityAndFragmentState { activity ->
            bottomSheetDialog = FavoritesSortBottomSheetDialog(
                activity,
                arrayOf(FavoritesSort.NONE, FavoritesSort.A_Z, FavoritesSort.Z_A),
                sort,
                { },
                this::onUpdatedSort
            ).also { it.show() }
        }
    }

    /**
     * A new sort always forces a reload from page 1.
     */
    internal fun onUpdatedSort(sort: FavoritesSort) {
        this.sort = sort
        fetchInitialPageOfItems(true)
    }

    /**
     * Passed to the presenter selectors as their search callback; the forced flag goes on to the
     * fetch unchanged.
     */
    internal fun onSearchQuery(searchQuery: String, forced: Boolean) {
        this.searchQuery = searchQuery
        fetchInitialPageOfItems(forced)
    }

    fun onArtistItemsFetched(
        items: List<Any>,
        page: Int
    ) {
        onItemsFetched(items, page, ViewType.ARTIST)
        // viewName is set after the list has been updated.
        this@BrowseFavoriteItemsFragment.viewName = BusinessAnalyticsViewName.FAVORITE_ARTIST
    }

    fun onError() {
        bottomSheetDialog?.dismiss()
        Toast.makeText(context, R.string.generic_error, Toast.LENGTH_LONG).show()
    }

    fun onSeriesItemsFetched(
        items: List<Any>,
        page: Int
    ) {
        onItemsFetched(items, page, ViewType.SERIES)
        this@BrowseFavoriteItemsFragment.viewName = BusinessAnalyticsViewName.FAVORITE_SERIES
    }

    /**
     * Turns a delivered page into adapter rows. Page 1 rows are a Header followed by the items, or
     * by a NoResultsHeader when the items are empty. Later pages add only their items.
     */
    private fun onItemsFetched(
        items: List<Any>,
        page: Int,
        type: ViewType
    ) {
        ensureActivityAndFragmentState { activity ->
            if (isPaused || page > 1 && items.isEmpty()) {
                return@ensureActivityAndFragmentState
            }

            if (!initialized) {
                initialized = true
            }

            // Recording the delivered page here is what lets the next getMoreItems ask for page +
            // 1.
            this.page = page

            val list = ArrayList<Any>()

            // Header is the row that the selectors render with the search presenter.
            if (page == 1) {
                list.add(Header())
            }

            if (items.isEmpty()) {
                list.add(NoResultsHeader())
            } else {
                list.addAll(items)
            }

            // The adapter, and with it the selector, is made on the first delivery only. Later
            // deliveries reuse that selector whatever type they carry.
            if (recyclerView.adapter == null) {
                recyclerView.adapter = ObjectAdapter(
                    context = activity,
                    items = list,
                    selector = if (type == ViewType.ARTIST) {
                        FavoriteArtistsPresenterSelector(
                            activity = activity,
                            onItemClicked = this::onItemClicked,
                            onSearch = this::onSearchQuery,
                            itemsPerRow = itemsPerRow,
                            hintId = if (type == ViewType.ARTIST) {
                                R.string.search_favorite_artists_hint
                            } else {
                                R.string.search_favorite_series_hint
                            }
                        )
                    } else {
                        FavoriteSeriesPresenterSelector(
                            activity = activity,
                            onItemClicked = this::onItemClicked,
                            onSearch = this::onSearchQuery,
                            itemsPerRow = itemsPerRow,
                            hintId = if (type == ViewType.ARTIST) {
                                R.string.search_favorite_artists_hint
                            } else {
                                R.string.search_favorite_series_hint
                            }
                        )
                    },
                    dataSource = dataSource
                )
                // Lays the list out as a vertical grid with itemsPerRow columns.
                Util.applyVerticalGridLayout(context, recyclerView, itemsPerRow)
            } else {
                (recyclerView.adapter as ObjectAdapter).apply {
                    // Page 1, from a first load, new sort or new search, replaces all rows; later
                    // pages are appended.
                    if (page == 1) {
                        setItems(list)
                    } else {
                        addItems(list)
                    }
                }
            }

            // Scrolls to the top so a re-sorted or re-searched list starts at its first row.
            if (page == 1) {
                recyclerView.scrollToPosition(0)
            }

            // Lets an open sort dialog refresh its views once the list has changed.
            bottomSheetDialog?.updateViews()
        }
    }

    /**
     * Opens series or artist details; clicks on any other item type do nothing.
     */
    internal fun onItemClicked(item: Any) {
        when (item) {
            is SeriesListItem -> {
                fragmentHost.addFragment(
                    FragmentFactory.newBrowseSeriesFragment(item.seriesId.toLong())
                )
            }
            is ArtistSummary -> {
                fragmentHost.addFragment(
                    FragmentFactory.newArtistDetailFragment(item.id)
                )
            }
        }
    }

    /**
     * Maps artist-list rows to presenters. Header goes to the search presenter and ArtistSummary
     * to the artist presenter. Anything else, such as NoResultsHeader, goes to the header
     * presenter.
     */
    private class FavoriteArtistsPresenterSelector(
        activity: Activity,
        onItemClicked: (Any) -> Unit,
        onSearch: (String, Boolean) -> Unit,
        itemsPerRow: Int,
        hintId: Int
    ) : ObjectAdapter.PresenterSelector {

        private val searchPresenter: GenreCarouselPresenter
        private val artistPresenter = ArtistSummaryPresenter(
            Framework.deviceConfiguration.getThumbnailWidth(),
            onItemClicked
        )
        private val noSearchResultsPresenter: HeaderPresenter

        init {
            val searchBarHeight = activity.resources.getDimensionPixelSize(R.dimen.search_sort_filter_bar_height)
            searchPresenter = GenreCarouselPresenter(this::newViewHolder, hintId, onSearch, itemsPerRow, searchBarHeight)
            // The no-results presenter spans itemsPerRow columns.
            noSearchResultsPresenter = HeaderPresenter(itemsPerRow, 2, this::newViewHolder)
        }

        private fun newViewHolder(view: View): ArtistSummaryViewHolder = ArtistSummaryViewHolder(view)

        override fun getPresenter(item: Any): ObjectAdapter.Presenter =
            when (item) {
                is ArtistSummary -> artistPresenter
                is Header -> searchPresenter
                else -> noSearchResultsPresenter
            }

        /**
         * Must agree with getViewType: 0 gives search and 3 gives the artist presenter. Every
         * other value, including 2, gives the header presenter.
         */
        override fun getPresenter(viewType: Int): ObjectAdapter.Presenter =
            when (viewType) {
                ViewType_Search -> searchPresenter
                ViewType_Item -> artistPresenter
                else -> noSearchResultsPresenter
            }

        override fun getViewType(item: Any): Int = when (item) {
            is ArtistSummary -> ViewType_Item
            is Header -> ViewType_Search
            else -> ViewType_Header
        }

        companion object {
            /**
             * The three values must stay distinct, since the adapter tells rows apart by them.
             */
            const val ViewType_Search = 0
            const val ViewType_Header = 2
            const val ViewType_Item = 3
        }
    }

    /**
     * Same mapping as the artist selector, but for SeriesListItem rows and a separate view-type
     * table.
     */
    private class FavoriteSeriesPresenterSelector(
        activity: Activity,
        onItemClicked: (Any) -> Unit,
        onSearch: (String, Boolean) -> Unit,
        itemsPerRow: Int,
        hintId: Int
    ) : ObjectAdapter.PresenterSelector {

        private val searchPresenter: GenreCarouselPresenter
        private val seriesPresenter = SeriesListItemPresenter(
            activity,
            onItemClicked
        )
        private val noSearchResultsPresenter: HeaderPresenter

        init {
            searchPresenter = GenreCarouselPresenter(
                this::newViewHolder,
                hintId,
                onSearch,
                itemsPerRow,
                activity.resources.getDimensionPixelSize(R.dimen.search_sort_filter_bar_height)
            )
            noSearchResultsPresenter = HeaderPresenter(itemsPerRow, 2, this::newViewHolder)
        }

        private fun newViewHolder(view: View): SeriesListItemViewHolder = SeriesListItemViewHolder(view)

        override fun getPresenter(item: Any): ObjectAdapter.Presenter =
            when (item) {
                is SeriesListItem -> seriesPresenter
                is Header -> searchPresenter
                else -> noSearchResultsPresenter
            }

        override fun getPresenter(viewType: Int): ObjectAdapter.Presenter =
            when (viewType) {
                ViewType_Search -> searchPresenter
                ViewType_Item -> seriesPresenter
                else -> noSearchResultsPresenter
            }

        /**
         * An ArtistSummary gets type 3, which getPresenter(viewType) sends to the header
         * presenter, the same one getPresenter(item) picks for it.
         */
        override fun getViewType(item: Any): Int = when (item) {
            is ArtistSummary -> ViewType_ArtistHeader
            is SeriesListItem -> ViewType_Item
            is Header -> ViewType_Search
            else -> ViewType_Header
        }

        companion object {
            const val ViewType_Search = 0
            const val ViewType_Item = 1
            const val ViewType_Header = 2
            const val ViewType_ArtistHeader = 3
        }
    }

    /**
     * Picks the analytics view name set after a delivery and, on the first delivery, which
     * presenter selector the adapter gets.
     */
    enum class ViewType {
        ARTIST, SERIES
    }

    /**
     * Marker item placed first on page 1 and drawn by the search presenter.
     */
    class Header
}

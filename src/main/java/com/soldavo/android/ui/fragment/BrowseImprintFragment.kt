/*
 * Shows an imprint's catalogue as a vertical grid: an optional carousel of recent titles, then a
 * series header and the series, loaded page by page through the controller. The fragment is the
 * controller's callback from onResume until onPause. Results reach applyResults only through
 * ensureActivityAndFragmentState. Page one builds a new adapter, and later pages append to it,
 * with the adapter's DataSource asking the controller for the next page. RecentTitlesPresenter
 * draws the carousel row as its own horizontal list.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.soldavo.android.compose.node.UiApplier
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.ui.recyclerview.ObjectAdapter.DataSource
import com.soldavo.android.R
import com.soldavo.android.controller.BrowseImprintController
import com.soldavo.android.controller.BrowseImprintControllerImpl
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get

class BrowseImprintFragment : BaseFragment() {

    companion object {
        /**
         * Passed to GridItemDecoration for the horizontal recent-titles carousel in
         * RecentTitlesPresenter.
         */
        private const val HORIZONTAL_CAROUSEL_ROW_ITEM_COUNT = 8
    }

    /**
     * Set only once a page has been applied; while false, each onResume calls the controller's
     * initialize again, so a resume after a failed first load tries once more.
     */
    private var initialized = false

    private lateinit var recyclerView: RecyclerView

    /**
     * Built with the WebService from Koin; several places cast it to BrowseImprintControllerImpl,
     * so it must stay that concrete type or those casts throw.
     */
    val controller: BrowseImprintController = BrowseImprintControllerImpl(get<WebService>(WebService::class.java))

    /**
     * Kept so onResume can restore the toolbar title; stays empty until the first results arrive.
     */
    private var viewTitle: String = ""

    /**
     * Last page requested; the DataSource pre-increments it before each load, so the first
     * load-more asks for page 2.
     */
    var page: Int = 1

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.recycler_view_with_shadow, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        // A newly inflated list has no adapter yet, so the next resume loads from page one again.
        initialized = false
        page = 1

        // The page-load event is sent on every inflation, including when the view is recreated,
        // and the view name is then recorded on the base fragment.
        val viewName = BusinessAnalyticsViewName.BROWSE_IMPRINT
        (controller as BrowseImprintControllerImpl).businessAnalyticsWebService
            .onPageLoaded(GenericPageLoadEvent(viewName))
        this@BrowseImprintFragment.viewName = viewName

        return view
    }

    fun onResultsLoaded(
        page: Int,
        estEnabled: Boolean,
        viewTitle: String,
        kindId: Long,
        publisherId: Long,
        imprintId: Long,
        recent: List<TitleListItem>,
        series: List<SeriesListItem>
    ) {
        // The activity handed to the lambda is passed through, and this fragment is the target of
        // applyResults; the series become its results and viewTitle its imprintName.
        ensureActivityAndFragmentState { applyResults(page, series, this, viewTitle, kindId, publisherId, imprintId, estEnabled, recent, it) }
    }

    fun onFailure() {
        ensureActivityAndFragmentState(this::showGenericError)
    }

    override fun onResume() {
        super.onResume()
        fragmentHost.setupToolbarForNonNavigationFragment()
        // Restores the stored title, since a recreated view can resume before any new results set
        // it.
        fragmentHost.setToolbarTitle(viewTitle)
        val impl = controller as BrowseImprintControllerImpl
        // The callback is set before initialize, so results started by this resume are delivered
        // to this fragment.
        impl.callback = this
        if (!initialized) {
            impl.initialize(arguments)
        }
    }

    override fun onPause() {
        // Clearing the callback after super.onPause keeps results from reaching this fragment
        // until onResume sets it again.
        super.onPause()
        (controller as BrowseImprintControllerImpl).callback = null
    }

    /**
     * Page 1 replaces the adapter and uses the recent titles; other pages only append series. For
     * example, page 3 with two series appends those two, while page 3 with none returns before
     * initialized or the title change.
     */
    private fun applyResults(
        page: Int,
        results: List<SeriesListItem>,
        fragment: BrowseImprintFragment,
        imprintName: String,
        kindId: Long,
        publisherId: Long,
        imprintId: Long,
        estEnabled: Boolean,
        recentTitles: List<TitleListItem>,
        activity: Activity
    ) {
        // Later pages without results leave the current list untouched
        if (page > 1 && results.isEmpty()) {
            return
        }

        // Marks the fragment loaded so later resumes skip initialize, and stores the title for
        // onResume.
        fragment.initialized = true
        fragment.viewTitle = imprintName
        fragment.fragmentHost.setToolbarTitle(imprintName)
        if (page == 1) {
            // The same count goes to the presenter context and to Util.applyVerticalGridLayout.
            val itemsPerRow = fragment.deviceConfiguration.getItemsPerRow()
            val list = mutableListOf<Any>()
            val presenterContext = UiApplier(
                fragment,
                activity,
                kindId,
                publisherId,
                imprintId,
                estEnabled,
                itemsPerRow,
                controller
            )
            // Each load-more request raises fragment.page by one before calling controller.load
            // with the new value.
            val adapter = ObjectAdapter(activity, list, presenterContext, object : DataSource { override fun getMoreItems() = fragment.controller.load(++fragment.page) })
            // Order is carousel first, then header and series; the header is added only with
            // series, so an empty first page gives an empty list or just the carousel.
            if (recentTitles.isNotEmpty()) {
                list.add(RecentTitles(recentTitles))
            }
            if (results.isNotEmpty()) {
                list.add(SeriesLabelHeader())
                list.addAll(results)
            }
            fragment.recyclerView.addItemDecoration(BrowsePublisherFragment.ComicDecorator(activity, adapter))
            fragment.recyclerView.adapter = adapter
            Util.applyVerticalGridLayout(activity, fragment.recyclerView, itemsPerRow)
        } else {
            // An adapter that is missing or not an ObjectAdapter leaves the page unapplied.
            val adapter = fragment.recyclerView.adapter
            if (adapter != null && adapter is ObjectAdapter) {
                adapter.addItems(results)
            }
        }
    }

    /**
     * Takes the activity to match what ensureActivityAndFragmentState passes; the snackbar is
     * anchored on the list and stays until dismissed.
     */
    private fun showGenericError(activity: Activity) {
        val snackbar = Snackbar.make(
            recyclerView,
            recyclerView.resources.getText(R.string.generic_error), Snackbar.LENGTH_INDEFINITE
        )
        // Tapping OK dismisses the snackbar; the handler itself does nothing more.
        snackbar.setAction(R.string.ok_button_label, { view: View -> onSnackbarActionClicked(view) })
        snackbar.updateMaxLinesForHoopla()
        snackbar.show()
    }

    private fun onSnackbarActionClicked(view: View) {
        // Nothing to do
    }

    /**
     * Marker item placed before the series in the page-1 list.
     */
    class SeriesLabelHeader

    /**
     * Wraps the recent titles so the whole carousel is one item in the outer list.
     */
    class RecentTitles(val titles: List<TitleListItem>)

    /**
     * Draws a RecentTitles item as a row with a header, a more link and a horizontal list of
     * titles.
     */
    class RecentTitlesPresenter(
        internal val fragmentHost: FragmentHost,
        internal val kindId: Long,
        internal val publisherId: Long,
        internal val imprintId: Long,
        private val estEnabled: Boolean,
        private val spanSize: Int,
        internal val controller: BrowseImprintController
    ) : ObjectAdapter.Presenter {

        /**
         * Returns the span given to the constructor, letting the row cover that many grid columns.
         */
        override fun getItemSpanSize(): Int {
            return spanSize
        }

        /**
         * Decoration and horizontal layout are set once per view holder; binding only swaps the
         * inner adapter.
         */
        override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.header_horizontal_carousel_list_item, parent, false)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.setHasFixedSize(true)
            recyclerView.addItemDecoration(GridItemDecoration(context, HORIZONTAL_CAROUSEL_ROW_ITEM_COUNT))
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int, payload: Int) {
            val view = holder.itemView
            val recentTitles = (item as RecentTitles).titles.toMutableList()
            view.findViewById<TextView>(R.id.header).setText(R.string.recent_label)
            // The more link and title taps go to the controller, which must be a
            // BrowseImprintControllerImpl or the cast throws.
            view.findViewById<View>(R.id.more).setOnClickListener { (controller as BrowseImprintControllerImpl).onViewAllRecentTitlesLinkTapped() }
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
            val presenterContext = TitleListItemPresenter(
                fragmentHost,
                { (controller as BrowseImprintControllerImpl).onTitleSelected(it as TitleListItem) },
                TitleListItemPresenter.Configuration(estEnabled, true, false, 0, true)
            )
            // A new adapter over a copy of the titles is made on each bind, with a null
            // DataSource.
            recyclerView.adapter = ObjectAdapter(view.context, ArrayList<Any>(recentTitles), presenterContext, null)
        }

        override fun onItemSelected(item: Any) {
            // no-op
        }
    }
}

/*
 * Shows a five-column grid of titles for a "see more" screen, loading them through a data fetcher
 * picked from the MoreTitlesSpec in the fragment's arguments. onCreate builds the grid, registers
 * this fragment as the controller's callback and starts a FetchMoreDataTask. Results come back
 * through onMoreTitles or onNoTitles, which append to the shared adapter, reset the halfway
 * notifier, hide the spinner and run the entrance transition. The notifier is handed to the grid
 * presenter's adapter listener and records the middle item of the latest batch, and onDetach
 * clears the callback so results stop reaching the fragment.
 */
package com.soldavo.android.ui.fragment.leanback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import com.soldavo.android.R
import com.soldavo.android.controller.leanback.LeanbackMoreTitlesController
import com.soldavo.android.controller.leanback.LeanbackMoreTitlesController.Callback
import com.soldavo.android.controller.leanback.LeanbackMoreTitlesControllerImpl
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAppVersionErrorActivity
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAuthenticationActivity
import com.soldavo.android.view.leanback.WaitingProgressBar
import com.soldavo.android.bean.leanback.MoreTitlesSpec
import com.soldavo.android.bean.leanback.SeeMoreTitle
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.datafetcher.DataFetcher
import com.soldavo.android.task.v2.datafetcher.FavoritesDataFetcher
import com.soldavo.android.task.v2.datafetcher.FetchMoreDataTask
import com.soldavo.android.task.v2.datafetcher.MoreSearchResultsDataFetcher
import com.soldavo.android.task.v2.datafetcher.PopularDataFetcher
import com.soldavo.android.ui.leanback.presenter.NotifyingVerticalGridPresenter
import com.soldavo.android.ui.leanback.presenter.`NotifyingVerticalGridPresenter$NotifyingAdapterListener`
import com.soldavo.android.ui.leanback.presenter.TitleListItemPresenter
import com.soldavo.android.ui.listener.leanback.BrowseItemViewClickedListener
import com.soldavo.android.ui.listener.leanback.MoreItemAction
import com.soldavo.android.controller.leanback.LeanbackApplicationControllerFactory

@Suppress("unused")
open class LeanbackMoreTitlesFragment : VerticalGridSupportFragment(), Callback {

    /**
     * Always a LeanbackMoreTitlesControllerImpl, which onCreate and onDetach rely on when they
     * cast it.
     */
    val controller: LeanbackMoreTitlesController

    private lateinit var gridPresenter: NotifyingVerticalGridPresenter

    /**
     * Backs the grid; each batch from onMoreTitles is appended to its end.
     */
    lateinit var arrayObjectAdapter: ArrayObjectAdapter

    /**
     * Assigned in onViewCreated and hidden by every result or error callback.
     */
    lateinit var waitingProgressBar: WaitingProgressBar

    lateinit var notifier: ScrolledHalfWayNotifier

    init {
        // The returned instance is not kept; only the call itself happens before the controller is
        // built.
        LeanbackApplicationControllerFactory.getInstance()
        controller = LeanbackMoreTitlesControllerImpl()
    }

    /**
     * Holds the middle item of the latest batch, with id -1 marking that no such item exists, plus
     * a loading flag that each update clears.
     */
    inner class ScrolledHalfWayNotifier {

        var itemAtHalfWay: TitleListItem = TitleListItem()

        var loading: Boolean = false

        val fragment: LeanbackMoreTitlesFragment
            get() = this@LeanbackMoreTitlesFragment

        init {
            itemAtHalfWay.id = -1
        }

        /**
         * The index is half the batch size rounded down: 10 titles give index 5, while 1 title
         * gives index 0 and so the -1 placeholder, as does null or empty.
         */
        fun updateNotifierCondition(titles: List<TitleListItem>?) {
            loading = false
            val adapterSize = titles?.size ?: 0
            val halfWayIndex = adapterSize / 2
            if (halfWayIndex == 0 || adapterSize == 0) {
                itemAtHalfWay = TitleListItem()
                itemAtHalfWay.id = -1
            } else {
                itemAtHalfWay = titles!![halfWayIndex]
            }
        }
    }

    /**
     * Creates the notifier and adapter that onMoreTitles and onNoTitles use, so it runs in
     * onCreate before the fetch starts.
     */
    private fun setupRowAdapter() {
        notifier = ScrolledHalfWayNotifier()

        val presenter = NotifyingVerticalGridPresenter(ZOOM_FACTOR, true)
        presenter.numberOfColumns = COLUMNS
        val adapterListener = `NotifyingVerticalGridPresenter$NotifyingAdapterListener`()
        adapterListener.notifier = notifier
        presenter.adapterListener = adapterListener
        this.gridPresenter = presenter

        setGridPresenter(gridPresenter)

        val cardPresenter = TitleListItemPresenter(0)
        val listRowAdapter = ArrayObjectAdapter(cardPresenter)
        adapter = listRowAdapter

        this.arrayObjectAdapter = listRowAdapter
    }

    override fun onAppVersionError() {
        // Does nothing once detached or without an activity, since the router calls are given the
        // activity.
        if (!isDetached && activity != null) {
            waitingProgressBar.hideSpinner()
            startAppVersionErrorActivity(activity)
        }
    }

    override fun onAuthenticationError() {
        if (!isDetached && activity != null) {
            waitingProgressBar.hideSpinner()
            startAuthenticationActivity(activity, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupRowAdapter()

        val arguments = arguments
        if (arguments != null) {
            val seeMoreTitle = arguments.getSerializable(EXTRA_MORE) as SeeMoreTitle?
            if (seeMoreTitle != null) {
                val spec = seeMoreTitle.spec
                val webService = Framework.instance.webService
                // Featured and Popular share PopularDataFetcher and differ only in its third
                // argument; Favorites also takes the framework web service.
                val dataFetcher = when (spec) {
                    is MoreTitlesSpec.Favorites -> FavoritesDataFetcher(
                        spec.kindId,
                        spec.filters,
                        webService
                    )
                    is MoreTitlesSpec.Featured -> PopularDataFetcher(
                        spec.kind,
                        spec.audience,
                        1
                    )
                    is MoreTitlesSpec.Popular -> PopularDataFetcher(
                        spec.kind,
                        spec.audience,
                        0
                    )
                    is MoreTitlesSpec.SearchResults -> MoreSearchResultsDataFetcher(
                        spec.kindId,
                        spec.query,
                        spec.audience
                    )
                    else -> throw NoWhenBranchMatchedException()
                }

                // The cast holds because init always assigns a LeanbackMoreTitlesControllerImpl.
                val searchController = controller as LeanbackMoreTitlesControllerImpl
                // Set before the task runs so its callbacks reach this fragment.
                searchController.callback = this
                searchController.dataFetcher = dataFetcher

                title = getString(spec.titleStringResourceId)

                // Paired with startEntranceTransition, which both onMoreTitles and onNoTitles
                // call.
                prepareEntranceTransition()

                val query = searchController.dataFetcher
                if (query == null) {
                    // With no fetcher set, failure is reported through the controller itself, so
                    // the usual error path applies.
                    searchController.onFailure(null)
                } else {
                    FetchMoreDataTask(searchController, 0, query).execute()
                }

                onItemViewClickedListener = BrowseItemViewClickedListener(arrayOf(MoreItemAction(1)))

                return
            }
        }

        // Reached when the arguments or the SeeMoreTitle are missing; commitAllowingStateLoss lets
        // the removal go through even after state was saved.
        fragmentManager!!.beginTransaction().remove(this).commitAllowingStateLoss()
        activity!!.finish()
    }

    override fun onDetach() {
        super.onDetach()

        (controller as LeanbackMoreTitlesControllerImpl).callback = null
    }

    override fun onMoreTitles(titles: List<TitleListItem>) {
        if (isDetached || activity == null) return
        notifier.updateNotifierCondition(titles)

        // Appends after the current items: with 20 shown and a 10-title batch, items land at
        // positions 20 to 29 and that range is notified.
        val size = arrayObjectAdapter.size()
        arrayObjectAdapter.addAll(size, titles)
        arrayObjectAdapter.notifyArrayItemRangeChanged(size, titles.size)

        waitingProgressBar.hideSpinner()
        startEntranceTransition()
    }

    override fun onNoTitles() {
        if (isDetached || activity == null) return
        // Null resets the notifier to its -1 placeholder.
        notifier.updateNotifierCondition(null)
        waitingProgressBar.hideSpinner()
        startEntranceTransition()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parentView = view as ViewGroup

        waitingProgressBar = WaitingProgressBar(parentView)
        // Reuses an existing loading view or inflates one into the root; any Throwable from lookup
        // or inflation is caught so view creation continues.
        try {
            (parentView.findViewById<View>(R.id.loading_title_progress)
                ?: LayoutInflater.from(parentView.context).inflate(
                    R.layout.leanback_loading_titles_view,
                    parentView,
                    true
                )?.findViewById<View>(R.id.loading_title_progress))?.visibility = View.VISIBLE
        } catch (t: Throwable) { }
    }

    companion object {

        /**
         * Built from the class's toString plus a suffix; newInstance writes and onCreate reads the
         * SeeMoreTitle under this key.
         */
        private val EXTRA_MORE = LeanbackMoreTitlesFragment::class.java.toString() + ":EXTRA_MORE"

        private const val COLUMNS = 5
        private const val ZOOM_FACTOR = 2

        fun newInstance(seeMoreTitle: SeeMoreTitle): LeanbackMoreTitlesFragment {
            val fragment = LeanbackMoreTitlesFragment()
            val args = Bundle()
            args.putSerializable(EXTRA_MORE, seeMoreTitle)
            fragment.arguments = args
            return fragment
        }
    }
}

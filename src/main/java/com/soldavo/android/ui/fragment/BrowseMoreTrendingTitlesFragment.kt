/*
 * Shows trending titles for a kind as a paged grid, fetched through a controller that calls back
 * with onResults or onGenericFailure. The fragment registers as the controller's callback in
 * onResume, removes itself in onPause, and asks for an initial load only while initialized is
 * false. The first page replaces the list and gets a header. Each further page is requested by the
 * adapter's data source through refine and is appended to the list. The page field counts the
 * pages already requested and is reset, together with initialized, whenever the view is inflated.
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
import com.soldavo.android.controller.BrowseMoreAIMLTitlesControllerImpl
import com.soldavo.android.controller.BrowseMoreTrendingTitlesController
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.recyclerview.KidsModeHeader
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.Spacer
import com.soldavo.android.ui.recyclerview.v2.presenter.GenericBrowsePresenterSelector
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.fragment.BundleUtil.extractKindFromBundle
import com.soldavo.android.ui.util.isInvalidId
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import okio.Path

class BrowseMoreTrendingTitlesFragment : BaseFragment() {

    /**
     * Starts at 1 and is incremented before each refine call, so the first extra request asks for
     * page 2.
     */
    private var page: Int = 1
    private var initialized: Boolean = false

    private val controller: BrowseMoreTrendingTitlesController =
        BrowseMoreAIMLTitlesControllerImpl(get(WebService::class.java), 1)

    private lateinit var recyclerView: RecyclerView

    override fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.recycler_view_fragment, container, false)
        initialized = false
        // Reset so that paging on a recreated view starts over from page 2.
        page = 1
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        (controller as BrowseMoreAIMLTitlesControllerImpl).let {
            val kind = extractKindFromBundle(arguments)
            // A missing kind gives -1L; the trending page-load event is sent only when isInvalidId
            // does not flag the id.
            val kindId = kind?.id ?: -1L
            if (!kindId.isInvalidId()) {
                it.businessAnalyticsWebService.onPageLoaded(
                    IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_KIND_TRENDING, kindId)
                )
            }
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        (controller as BrowseMoreAIMLTitlesControllerImpl).callback = null
    }

    override fun onResume() {
        super.onResume()
        fragmentHost.setupToolbarForNonNavigationFragment()
        // The title comes from a fixed string resource, so it is correct even before any results
        // arrive.
        fragmentHost.setToolbarTitle(getString(R.string.trending_titles_label))
        (controller as BrowseMoreAIMLTitlesControllerImpl).callback = this
        // Runs only until the first results are shown, so resuming keeps the pages already loaded.
        if (!initialized) {
            (controller as BrowseMoreAIMLTitlesControllerImpl).initialize(requireArguments())
        }
    }

    /**
     * Shows the generic error text until the user taps OK, which dismisses the indefinite
     * snackbar.
     */
    fun onGenericFailure() = ensureActivityAndFragmentState {
        val snackbar = Snackbar.make(recyclerView, getString(R.string.generic_error), Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.ok_button_label) {}
        snackbar.updateMaxLinesForHoopla()
        snackbar.show()
    }

    fun onResults(
        titles: List<TitleListItem>,
        kindName: KindName?,
        showMusicTitleDetails: Boolean,
        isKidsMode: Boolean,
        startPage: Int
    ) = ensureActivityAndFragmentState { activity ->
        val list: ArrayList<Any> = ArrayList()

        // Only the first page gets a leading KidsModeHeader or Spacer and, when it has no titles,
        // the no-results item; a later page adds only its titles, so an empty later page adds
        // nothing.
        if (startPage == 1) {
            if (isKidsMode) {
                list.add(KidsModeHeader())
            } else {
                list.add(Spacer())
            }
            if (titles.isEmpty()) {
                // empty-state item
                list.add(NoResultsHeader())
            } else {
                list.addAll(titles)
            }
        } else {
            list.addAll(titles)
        }

        recyclerView.adapter.let {
            if (it is ObjectAdapter) {
                // Page 1 replaces the whole list; any other page appends, so page 3 with 20 titles
                // adds 20 items after the existing ones.
                if (startPage == 1) {
                    it.setItems(list)
                } else {
                    it.addItems(list)
                }
                return@let
            }

            // One count drives both the presenter selector and the grid layout, so item sizing
            // matches the columns.
            val itemsPerRow = deviceConfiguration.getItemsPerRow()

            recyclerView.adapter = ObjectAdapter(activity, list, GenericBrowsePresenterSelector(
                fragmentHost,
                kindName,
                false,
                showMusicTitleDetails,
                itemsPerRow,
                false
            ), object : ObjectAdapter.DataSource {
                // The pre-increment stores the new page before the request, so successive calls
                // ask for 2, 3, 4 and so on. The adapter keeps this data source after later
                // results.
                override fun getMoreItems() = controller.refine(++page)
            })

            Util.applyVerticalGridLayoutAndGridItemDecoration(activity, recyclerView, itemsPerRow)
        }

        this@BrowseMoreTrendingTitlesFragment.viewName = BusinessAnalyticsViewName.BROWSE_KIND_TRENDING

        // Marks the data as loaded so onResume skips initialize until the view is inflated again.
        initialized = true
    }
}

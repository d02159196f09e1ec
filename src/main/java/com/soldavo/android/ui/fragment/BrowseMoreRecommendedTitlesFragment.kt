/*
 * Shows a grid of recommended titles for one kind, loaded by a controller that reports back
 * through onResults or onFailure. The fragment registers itself as the controller's callback in
 * onResume and removes itself in onPause, so results reach it only while it is resumed. The
 * initialized flag is cleared whenever the view is inflated and set once results are shown, and
 * onResume uses it to decide whether to ask the controller to load again. The stored view title is
 * kept between resumes so the toolbar can show it again before new results arrive.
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
import com.soldavo.android.controller.BrowseMoreRecommendedTitlesController
import com.soldavo.android.controller.BrowseMoreRecommendedTitlesControllerImpl
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.v4.TitleListItem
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

class BrowseMoreRecommendedTitlesFragment : BaseFragment() {

    /**
     * Built with the WebService from Koin when the fragment object is created, so the same
     * controller survives view recreation.
     */
    private val controller: BrowseMoreRecommendedTitlesController =
        BrowseMoreRecommendedTitlesControllerImpl(get(WebService::class.java))

    private lateinit var recyclerView: RecyclerView

    /**
     * Holds the title from the last results; it is empty until then, so the first onResume sets an
     * empty toolbar title.
     */
    private var viewTitle: String = ""
    private var initialized: Boolean = false

    override fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.recycler_view_fragment, container, false)
        // A freshly inflated view has no list yet, so the next onResume must request data again.
        initialized = false
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)

        (controller as BrowseMoreRecommendedTitlesControllerImpl).let {
            val kind = extractKindFromBundle(arguments)
            // With no kind in the arguments the id falls back to -1L; the page-load event is sent
            // only when isInvalidId does not flag the id.
            val kindId = kind?.id ?: -1L
            if (!kindId.isInvalidId()) {
                it.businessAnalyticsWebService.onPageLoaded(
                    IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_KIND_RECOMMENDED, kindId)
                )
            }
        }

        return view
    }

    override fun onPause() {
        super.onPause()
        (controller as BrowseMoreRecommendedTitlesControllerImpl).callback = null
    }

    override fun onResume() {
        super.onResume()
        fragmentHost.setupToolbarForNonNavigationFragment()
        fragmentHost.setToolbarTitle(viewTitle)
        (controller as BrowseMoreRecommendedTitlesControllerImpl).callback = this
        // Skipped once results have been shown, so coming back from another screen keeps the
        // current list instead of reloading it.
        if (!initialized) {
            (controller as BrowseMoreRecommendedTitlesControllerImpl).initialize(requireArguments())
        }
    }

    fun onResults(
        viewTitle: String,
        kindName: KindName,
        showMusicTitleDetails: Boolean,
        titles: List<TitleListItem>
    ) = ensureActivityAndFragmentState { activity ->
        this.viewTitle = viewTitle
        fragmentHost.setToolbarTitle(viewTitle)

        // Empty titles give a single no-results item; otherwise a leading Spacer comes before the
        // titles, so 12 titles give 13 items.
        val list: ArrayList<Any> = ArrayList()
        if (titles.isEmpty()) {
            // empty-state item
            list.add(NoResultsHeader())
        } else {
            list.add(Spacer())
            list.addAll(titles)
        }

        // On the first result there is no ObjectAdapter, so one is built; later results replace
        // its items in place and keep the layout and decoration.
        recyclerView.adapter.let {
            if (it is ObjectAdapter) {
                it.setItems(list)
                return@let
            }

            // The same count feeds both the presenter selector and the grid layout, so item sizing
            // and column count agree.
            val itemsPerRow = deviceConfiguration.getItemsPerRow()

            recyclerView.adapter = ObjectAdapter(
                activity,
                list,
                BrowsePresenterSelector(
                    fragmentHost,
                    kindName,
                    false,
                    showMusicTitleDetails,
                    itemsPerRow,
                    true
                ),
                null
            )

            Util.applyVerticalGridLayoutAndGridItemDecoration(activity, recyclerView, itemsPerRow)
        }

        // Returns to the top so that a replaced list is not shown partway scrolled.
        recyclerView.scrollToPosition(0)

        this@BrowseMoreRecommendedTitlesFragment.viewName = BusinessAnalyticsViewName.BROWSE_KIND_RECOMMENDED

        // Marks the data as loaded so later onResume calls skip initialize until the view is
        // inflated again.
        initialized = true
    }

    fun onFailure(error: String) = ensureActivityAndFragmentState {
        val snackbar = Snackbar.make(recyclerView, error, Snackbar.LENGTH_INDEFINITE)
        // The action does nothing itself; because the snackbar is indefinite, tapping OK is what
        // dismisses it.
        snackbar.setAction(R.string.ok_button_label) {}
        snackbar.updateMaxLinesForHoopla()
        snackbar.show()
    }

    /**
     * Passes every argument unchanged to GenericBrowsePresenterSelector; this fragment builds it
     * with positions hidden and dynamic max lines turned on.
     */
    private class BrowsePresenterSelector(
        fragmentHost: FragmentHost,
        kindName: KindName,
        showPosition: Boolean,
        showAlbumTrackTitleBeanDetails: Boolean,
        itemsPerRow: Int,
        useDynamicMaxLines: Boolean
    ) : GenericBrowsePresenterSelector(
        fragmentHost,
        kindName,
        showPosition,
        showAlbumTrackTitleBeanDetails,
        itemsPerRow,
        useDynamicMaxLines
    )
}

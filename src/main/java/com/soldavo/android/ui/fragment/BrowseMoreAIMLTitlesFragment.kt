/*
 * Shows a paged grid of titles that the controller supplies, with the EXTRA_LABEL argument as the
 * toolbar title. onResume asks the controller to initialize with the fragment's arguments until
 * the first results arrive, then makes this fragment its callback for as long as the fragment
 * stays resumed. Results come back through onResults, which fills a single ObjectAdapter on page 1
 * and appends to it afterwards. The adapter's DataSource asks for the next page when the list
 * needs more items. Failures show a generic error snackbar.
 */
package com.soldavo.android.ui.fragment

import org.koin.java.KoinJavaComponent

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GlideExperiments
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.controller.BrowseMoreAIMLTitlesController
import com.soldavo.android.controller.BrowseMoreAIMLTitlesControllerImpl
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.recyclerview.KidsModeHeader
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.Spacer
import com.soldavo.android.ui.recyclerview.v2.presenter.GenericBrowsePresenterSelector
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.uiutils.UuidKt
import okio.Path

class BrowseMoreAIMLTitlesFragment : BaseFragment() {
    /**
     * The field is typed as the interface, but initialize and callback are reached by casting to
     * BrowseMoreAIMLTitlesControllerImpl.
     */
    val controller: BrowseMoreAIMLTitlesController = BrowseMoreAIMLTitlesControllerImpl(KoinJavaComponent.get<WebService>(WebService::class.java), 0)

    private lateinit var recyclerView: RecyclerView

    /**
     * Last page requested. It is reset to 1 only when the view is inflated.
     */
    var page = 1

    /**
     * Stays false until the first results are applied, so each resume before then calls initialize
     * again.
     */
    private var initialized = false

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.recycler_view_fragment, container, false)
        initialized = false
        page = 1

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
            .apply { setHasFixedSize(true) }

        return view
    }

    override fun onResume() {
        super.onResume()

        FragmentUtils.setupToolbarForNonNavigationFragment(fragmentHost)

        // requireArguments throws if the fragment was created without arguments. initialize runs
        // before the callback is set just below.
        if (!initialized) {
            (controller as BrowseMoreAIMLTitlesControllerImpl).initialize(requireArguments())
        }

        (controller as BrowseMoreAIMLTitlesControllerImpl).callback = this
        // The label falls back to an empty title when the argument is absent.
        val label = arguments?.getString("EXTRA_LABEL", "") ?: ""
        FragmentUtils.setToolbarTitle(fragmentHost, label)
    }

    override fun onPause() {
        super.onPause()
        (controller as BrowseMoreAIMLTitlesControllerImpl).callback = null
    }

    fun onResults(titles: List<TitleListItem>, kindName: KindName, formatSearch: Boolean, isKidsModeProfile: Boolean, page: Int) {
        ensureActivityAndFragmentState { activity ->
            val items = mutableListOf<Any>()

            // Page 1 begins with a KidsModeHeader for kids-mode profiles and a Spacer otherwise,
            // followed by the titles or a NoResultsHeader.
            if (page == 1) {
                if (isKidsModeProfile) {
                    items.add(KidsModeHeader())
                } else {
                    items.add(Spacer())
                }
                if (titles.isEmpty()) {
                    items.add(NoResultsHeader())
                } else {
                    items.addAll(titles)
                }
            } else {
                // Later pages append only titles, so an empty later page adds nothing.
                items.addAll(titles)
            }

            val adapter = recyclerView.adapter

            // Page 1 replaces the items of an existing adapter, and later pages append to them.
            if (adapter != null && adapter is ObjectAdapter) {
                if (page == 1) {
                    adapter.setItems(items)
                } else {
                    adapter.addItems(items)
                }
            } else {
                val itemsPerRow = deviceConfiguration.getItemsPerRow()

                recyclerView.adapter = ObjectAdapter(
                    activity,
                    items,
                    GenericBrowsePresenterSelector(fragmentHost, kindName, false, formatSearch, itemsPerRow, false),
                    object : ObjectAdapter.DataSource { override fun getMoreItems() = controller.refine(++this@BrowseMoreAIMLTitlesFragment.page) }
                )
                Util.applyVerticalGridLayoutAndGridItemDecoration(activity, recyclerView, itemsPerRow)
            }
            // Marks the first load as done, so later resumes only reattach the callback.
            initialized = true
        }
    }

    fun onGenericFailure() {
        ensureActivityAndFragmentState { activity ->
            showGenericFailure(activity)
        }
    }

    private fun showGenericFailure(activity: Activity) {
        // Every failure shows the same generic error text, which stays until the user taps OK.
        val snackBar = Snackbar.make(recyclerView, getString(R.string.generic_error), Snackbar.LENGTH_INDEFINITE)
        snackBar.setAction(R.string.ok_button_label) { /* ok */ }
        snackBar.updateMaxLinesForHoopla()
        snackBar.show()
    }

}

/*
 * Shows a paged grid of titles for a kind in kids mode, loaded by a KidsModeBrowseKindController.
 * A branded-toolbar flag from the arguments decides whether the fragment keeps the default toolbar
 * and whether signed-out users see a login row. `onResume` makes the fragment the controller's
 * callback and starts the controller once; `onPause` clears the callback. `onResults` and
 * `onFailure` touch the view only inside `ensureActivityAndFragmentState`. Page 1 replaces the
 * list and later pages append to it; the adapter callback asks for the next page, passing back the
 * filters from the last result.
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
import com.soldavo.android.bean.LoginHeader
import com.soldavo.android.controller.KidsModeBrowseKindController
import com.soldavo.android.controller.KidsModeBrowseKindControllerImpl
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.KidsModeHeader
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.GenericBrowsePresenterSelector
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get

class KidsModeBrowseKindFragment : BaseFragment() {

    val controller: KidsModeBrowseKindController = KidsModeBrowseKindControllerImpl(get(WebService::class.java))

    private lateinit var recyclerView: RecyclerView

    private var initialized = false
    private var viewTitle = ""
    /**
     * Controls the toolbar setup in onResume and whether the login row is shown to signed-out
     * users.
     */
    private var isBrandedToolbarConfig: Boolean = false

    var page = 1
    var currentFilters: Map<FilterType, Filter> = mapOf()

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.recycler_view, container, false)
        // Resetting here makes a recreated view call controller.initialize again in onResume and
        // start again from page 1.
        initialized = false
        page = 1
        recyclerView = rootView.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)

        // Bundle.getBoolean returns false for a missing key, and a missing bundle also gives
        // false.
        isBrandedToolbarConfig = arguments?.getBoolean("EXTRA_IS_BRANDED_TOOLBAR_CONFIG") ?: false

        return rootView
    }

    /**
     * Reports the default toolbar unless the branded flag was passed.
     */
    override fun isDefaultToolbarConfig(): Boolean {
        return !isBrandedToolbarConfig
    }

    fun onFailure(errorMessage: String) {
        // The snackbar is shown only inside ensureActivityAndFragmentState's block; it stays until
        // OK is tapped.
        ensureActivityAndFragmentState {
            val snackbar = Snackbar.make(recyclerView, errorMessage, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(R.string.ok_button_label) { }
            snackbar.updateMaxLinesForHoopla()
            snackbar.show()
        }
    }

    override fun onPause() {
        super.onPause()
        controller.callback = null
    }

    fun onResults(viewTitle: String,
                  kindName: KindName,
                  allowSample: Boolean,
                  items: List<TitleListItem>,
                  filters: Map<FilterType, Filter>,
                  page: Int) {
        // The block receives the activity, which is used below for the adapter and the grid
        // layout.
        ensureActivityAndFragmentState { activity ->
            if (page > 1 && items.isEmpty()) {
                return@ensureActivityAndFragmentState
            }

            this@KidsModeBrowseKindFragment.viewTitle = viewTitle
            this@KidsModeBrowseKindFragment.currentFilters = filters

            val displayItems = ArrayList<Any>()

            val adapter = recyclerView.adapter

            if (page == 1) {

                // A signed-out user in a branded setup gets LoginHeader, then KidsModeHeader, then
                // the items; a signed-in user gets no login row.
                if (Framework.instance.user.authToken.isBlank() &&
                    isBrandedToolbarConfig) {
                    displayItems.add(LoginHeader())
                }

                displayItems.add(KidsModeHeader())
            }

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
                // Read only when the adapter is first built, then used for both the presenter
                // selector and the grid layout.
                val itemsPerRow = deviceConfiguration.getItemsPerRow()
                val presenterSelector = GenericBrowsePresenterSelector(
                        fragmentHost,
                        kindName,
                        false,
                        allowSample,
                        itemsPerRow,
                        false
                )
                // The callback increments page and asks the controller for that page with the
                // filters from the last result.
                recyclerView.adapter = ObjectAdapter(activity, displayItems, presenterSelector) {
                    this@KidsModeBrowseKindFragment.page++
                    controller.refine(this@KidsModeBrowseKindFragment.page, currentFilters)
                }
                Util.applyVerticalGridLayoutAndGridItemDecoration(activity, recyclerView, itemsPerRow)
            }

            if (page == 1) {
                recyclerView.scrollToPosition(0)
            }

            initialized = true
        }
    }

    override fun onResume() {
        super.onResume()

        // In a branded setup the toolbar is left untouched; otherwise the title is set again on
        // every resume.
        if (!isBrandedToolbarConfig) {
            fragmentHost.setupToolbarForNonNavigationFragment()
            fragmentHost.setToolbarTitle(viewTitle)
        }

        controller.callback = this

        // Later resumes keep the existing list and do not reload it.
        if (!initialized) {
            controller.initialize(arguments)
        }
    }
}

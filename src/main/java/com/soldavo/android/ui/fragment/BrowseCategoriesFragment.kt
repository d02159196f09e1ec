/*
 * Shows the browse categories of one kind as swipeable tabs, with a search bar above them.
 * inflateView reads the kind from the arguments, wires up the views and the search action, and
 * logs a page load. While resumed, the fragment is the controller's callback, and it asks the
 * controller to initialize until tabs exist. onDataLoaded builds tabs from whichever data is
 * non-empty and gives them to TabAdapter, while onError shows a toast.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.soldavo.android.R
import com.soldavo.android.bean.BrowseCollectionsData
import com.soldavo.android.bean.Subject
import com.soldavo.android.controller.BrowseCategoriesController
import com.soldavo.android.controller.BrowseCategoriesControllerImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.IdPageLoadEvent
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.Tab
import com.soldavo.android.ui.tab.BrowseKindCollectionsTab
import com.soldavo.android.ui.tab.BrowseKindTopGenresTab
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.fragment.BundleUtil.extractKindFromBundle
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get

class BrowseCategoriesFragment : BaseFragment() {

    private val controller: BrowseCategoriesController = BrowseCategoriesControllerImpl()

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var searchBarContainer: ViewGroup
    private var searchBar: EditText? = null

    /**
     * Stays -1 when the arguments carry no kind, and that -1 is still passed to analytics, search
     * and tabs.
     */
    private var kindId: Long = -1

    /**
     * False after each view inflation and true once loadTabs has run, so onResume asks the
     * controller to initialize only until tabs are built.
     */
    private var initialized: Boolean = false

    /**
     * Non-null only between onAttach and onDetach, and only when the host context implements the
     * interface.
     */
    private var navigationCallback: BrowseNavigationCallback? = null

    override fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.view_pager_with_search_tabs_shadow, container, false)
        // A freshly inflated view has no tabs yet, so resetting this makes the next onResume
        // initialize the controller again.
        initialized = false

        val kind = extractKindFromBundle(arguments)
        kindId = kind?.id ?: -1

        tabLayout = view.findViewById(R.id.tab_layout)
        viewPager = view.findViewById(R.id.view_pager)
        searchBarContainer = view.findViewById(R.id.search_bg)

        searchBar = view.findViewById<EditText>(R.id.search).apply {
            setOnEditorActionListener { textView: TextView, actionId: Int, keyEvent: KeyEvent? ->
                onSearchAction(
                    textView,
                    actionId,
                    keyEvent
                )
            }
        }

        Framework.instance.businessAnalyticsService.onPageLoaded(
            IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_KIND_CATEGORIES, kindId)
        )

        this@BrowseCategoriesFragment.viewName = BusinessAnalyticsViewName.BROWSE_KIND_CATEGORIES

        return view
    }

    private fun onSearchAction(
        textView: TextView,
        actionId: Int,
        keyEvent: KeyEvent?
    ): Boolean {
        // Only the search action is acted on, yet the method returns true for every action, so the
        // listener reports all of them as handled.
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                val query = searchBar?.text?.toString()

                // A null, empty or whitespace-only query does nothing.
                if (!query.isNullOrBlank()) {
                    // With no attached callback, the run block pushes a search results fragment
                    // for this kind and query instead.
                    navigationCallback?.onSearchRequested(query, kindId) ?: run {
                        fragmentHost.addFragment(
                            FragmentFactory.newCategoriesSearchResultsFragment(
                                kindId,
                                query
                            )
                        )
                    }
                }
            }
        }

        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast yields null when the host does not implement the callback, which sends
        // searches to the fallback fragment.
        navigationCallback = context as? BrowseNavigationCallback
    }

    fun onDataLoaded(
        collectionsData: BrowseCollectionsData,
        topGenres: List<Genre>,
        subjects: List<Subject>
    ) {
        // loadTabs needs an Activity to build tabs, and it gets one from
        // ensureActivityAndFragmentState.
        ensureActivityAndFragmentState { activity ->
            loadTabs(collectionsData, topGenres, subjects, activity)
        }
    }

    override fun onDetach() {
        super.onDetach()
        navigationCallback = null
    }

    fun onError() {
        ensureActivityAndFragmentState { activity ->
            showGenericError(activity)
        }
    }

    override fun onPause() {
        super.onPause()
        (controller as BrowseCategoriesControllerImpl).callback = null
    }

    override fun onResume() {
        super.onResume()

        // The title is re-read from the arguments on every resume, and it is null when there is no
        // kind.
        fragmentHost.setToolbarTitle(extractKindFromBundle(arguments)?.plural)
        fragmentHost.setupToolbarForNonNavigationFragment()
        (controller as BrowseCategoriesControllerImpl).callback = this

        // A null arguments bundle is replaced with an empty one before it is handed to the
        // controller.
        if (!initialized) {
            (controller as BrowseCategoriesControllerImpl).initialize(arguments ?: Bundle())
        }
    }

    private fun loadTabs(
        collectionsData: BrowseCollectionsData,
        topGenres: List<Genre>,
        subjects: List<Subject>,
        activity: Activity
    ) {
        val tabs = arrayListOf<Tab>()
        // Tab order is fixed as collections, then top genres, then subjects, and each tab is added
        // only when its data is non-empty.
        if (collectionsData.libraryCollections.isNotEmpty()
            || collectionsData.featuredCollections.isNotEmpty()
            || collectionsData.allCollections.isNotEmpty()
        ) {
            tabs.add(BrowseKindCollectionsTab(activity, fragmentHost, collectionsData))
        }
        if (topGenres.isNotEmpty()) {
            tabs.add(BrowseKindTopGenresTab(activity, fragmentHost, topGenres))
            // The genre grid analytics event fires only when a top genres tab is added.
            Framework.instance.businessAnalyticsService.onBrowseKindGenreGridViewLoaded(kindId, topGenres)
        }
        if (subjects.isNotEmpty()) {
            // Subjects reuse the collections tab class through a constructor that also takes
            // kindId.
            tabs.add(BrowseKindCollectionsTab(activity, fragmentHost, subjects, kindId))
        }

        initialized = true

        // The search container is made visible here, once data has arrived.
        searchBarContainer.visibility = View.VISIBLE

        viewPager.adapter = TabAdapter(
            activity,
            tabs
        )

        // Tab titles come from TabAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

        var selectedTab = 0

        val selectedTabValue = arguments?.let {
            try {
                // Bundle.getInt returns 0 when the key is absent, so a missing extra selects the
                // first tab.
                it.getInt("EXTRA_SELECTED_TAB")
            } catch (e: Throwable) {
                0
            }
        } ?: 0
        // a value of 2 asks for the top genres tab
        if (selectedTabValue == 2) {
            selectedTab = tabs.indexOfFirst { it is BrowseKindTopGenresTab }
        }

        // Example: asking for tab 2 with tabs [collections, subjects] gives indexOfFirst -1, so
        // the clamp falls back to tab 0.
        if (selectedTab < 0 || selectedTab >= tabs.size) {
            selectedTab = 0
        }

        viewPager.currentItem = selectedTab
    }

    private fun showGenericError(activity: Activity) {
        Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_LONG).show()
    }

    /**
     * Each page is keyed by the view itself, so isViewFromObject only needs an identity check.
     */
    class TabAdapter constructor(
        context: Activity,
        private val tabs: ArrayList<Tab>
    ) : PagerAdapter() {

        private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

        override fun getCount(): Int {
            return tabs.size
        }

        override fun isViewFromObject(view: View, item: Any): Boolean {
            return view === item
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabs[position].getTabTitle()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The Tab is inflated on every instantiation, so a page that was destroyed and comes
            // back gets a new view.
            val view = tabs.get(position).inflate()
            container.addView(view)
            return view
        }

    }
}

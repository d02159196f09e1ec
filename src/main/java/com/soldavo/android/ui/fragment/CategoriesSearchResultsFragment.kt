/*
 * Runs a category search for a query and kind id taken from the fragment arguments, and shows the
 * matching collections, genres and subjects in one list. inflateView reads the arguments, sets up
 * the RecyclerView and reports a page load. onResume makes this fragment the controller's callback
 * and starts a search only if no results have been shown yet, while onPause clears the callback
 * again. onSearchResults flattens the results into a mixed item list with a label in front of each
 * non-empty group, and onCategoryItemClicked opens a browse fragment chosen by the tapped item's
 * type.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.soldavo.android.compose.node.UiApplier
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.SearchCategoriesData
import com.soldavo.android.bean.Subject
import com.soldavo.android.controller.CategoriesSearchResultsController
import com.soldavo.android.controller.CategoriesSearchResultsControllerImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.IdPageLoadEvent
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.fragment.BundleUtil.extractKindIdFromBundle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.Dispatchers

class CategoriesSearchResultsFragment : BaseFragment(), CategoriesSearchResultsController.Callback {

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.text_view)
    }

    /**
     * Marks the start of a group in the item list; it carries only the text shown in front of that
     * group.
     */
    class ResultLabel(val label: String)

    private var query: String = ""
    /**
     * Stays -1 until inflateView reads it from the arguments; it is passed to the search and to
     * both subject browse fragments.
     */
    private var kindId: Long = -1
    private lateinit var recyclerView: RecyclerView
    /**
     * Set once results are shown and reset on every view inflation, so onResume searches again
     * only for a new view, not on each resume.
     */
    private var initialized: Boolean = false

    /**
     * Built in init, so it exists before any lifecycle callback can use it; its search work is
     * handed Dispatchers.IO.
     */
    private val controller: CategoriesSearchResultsControllerImpl

    init {
        val webService = get<WebService>(WebService::class.java)
        val backgroundDispatcher = Dispatchers.IO
        controller = CategoriesSearchResultsControllerImpl(backgroundDispatcher)
    }

    override fun onSearchResults(results: SearchCategoriesData, query: String) {
        // The body runs inside ensureActivityAndFragmentState, which supplies the activity used to
        // build the adapter; initialized is set there before the list is built.
        ensureActivityAndFragmentState { activity ->
            initialized = true

            val items: ArrayList<Any> = ArrayList()
            val collections: List<Collection> = results.collections
            val subjects: List<Subject> = results.subjects
            val genres: List<Genre> = results.genres

            // When all three lists are empty, the list holds a single placeholder item and no
            // labels.
            if (collections.isEmpty() && genres.isEmpty() && subjects.isEmpty()) {
                // placeholder item shown when nothing matched
                items.add(FragmentFactory(4))
            } else {
                // Groups always appear in the order collections, genres, subjects; for example 2
                // collections and 1 subject give [label, c1, c2, label, s1], five items and no
                // genre label.
                if (!collections.isEmpty()) {
                    items.add(ResultLabel(getString(R.string.collections_label)))
                    items.addAll(collections)
                }
                if (!genres.isEmpty()) {
                    items.add(ResultLabel(getString(R.string.genres_label)))
                    items.addAll(genres)
                }
                if (!subjects.isEmpty()) {
                    items.add(ResultLabel(getString(R.string.subjects_label)))
                    items.addAll(subjects)
                }
            }

            // Each result replaces the adapter outright; the UiApplier is given the query and a
            // reference to onCategoryItemClicked.
            recyclerView.adapter = ObjectAdapter(
                activity,
                items,
                UiApplier(activity, query, ::onCategoryItemClicked),
                null
            )
        }
    }

    /**
     * Collections always open a collection browse, while genres and subjects split on their parent
     * flag into a child listing or a single browse. Subjects also pass kindId. Items of any other
     * type, ResultLabel included, do nothing.
     */
    internal fun onCategoryItemClicked(item: Any) {
        when (item) {
            is Collection -> fragmentHost.addFragment(FragmentFactory.newBrowseCollectionFragment(item))
            is Genre -> if (item.parent) {
                fragmentHost.addFragment(FragmentFactory.newBrowseSubGenresFragment(item))
            } else {
                fragmentHost.addFragment(FragmentFactory.newBrowseGenreFragment(item))
            }
            is Subject -> if (item.isParent) {
                fragmentHost.addFragment(FragmentFactory.newBrowseSubjectChildrenFragment(item, kindId))
            } else {
                fragmentHost.addFragment(FragmentFactory.newBrowseSubjectFragment(kindId, item.id, item.label))
            }
        }
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Missing arguments or a missing key leave query empty, which also makes setToolbarTitle
        // show the generic title.
        query = arguments?.getString("EXTRA_QUERY", "") ?: ""
        kindId = extractKindIdFromBundle(arguments)

        val view = inflater.inflate(R.layout.recycler_view_with_shadow, container, false)
        initialized = false
        val rv = view.findViewById<RecyclerView>(R.id.recycler_view)
        rv.setHasFixedSize(true)
        rv.layoutManager = LinearLayoutManager(rv.context)
        recyclerView = rv

        // A page load is reported on every view inflation, tagged with the kind id read just
        // above.
        Framework.instance.businessAnalyticsService.onPageLoaded(IdPageLoadEvent(BusinessAnalyticsViewName.BROWSE_KIND_CATEGORIES_SEARCH_RESULTS, kindId))
        viewName = BusinessAnalyticsViewName.BROWSE_KIND_CATEGORIES_SEARCH_RESULTS
        return view
    }

    override fun onPause() {
        super.onPause()
        controller.callback = null
    }

    override fun onResume() {
        super.onResume()
        fragmentHost.setupToolbarForNonNavigationFragment()
        setToolbarTitle()
        // The callback is attached before the search starts, so that results can reach this
        // fragment.
        controller.callback = this

        if (!initialized) {
            controller.search(query, kindId)
        }
    }

    private fun setToolbarTitle() {
        // A blank query (empty or whitespace only) gets the generic results label; any other query
        // is formatted into the header string.
        fragmentHost.hostToolbar?.setTitle(if (query.isBlank())
            getString(R.string.search_results_label) else
            getString(R.string.search_result_header, query))
    }

}

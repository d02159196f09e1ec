/*
 * Shows a curated search list for the CuratedSearchType passed in the fragment arguments.
 * inflateView reads the type and logs a page load, and onResume sets the toolbar, attaches this
 * fragment as the controller's callback and starts a load on the controller's dispatcher.
 * onDataLoaded fills the RecyclerView, and onError shows a snackbar. onPause detaches the callback
 * again, and the initialized flag stops later resumes from reloading once data has arrived.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.controller.CuratedSearchController
import com.soldavo.android.controller.CuratedSearchControllerImpl
import com.soldavo.android.util.updateMaxLinesForHoopla

import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.v4.CuratedSearchType
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.SeeMoreViewType
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder
import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get
import com.soldavo.android.ui.toolkit.routePromoToFragment
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.instance.ResolutionContext

class CuratedSearchFragment : BaseFragment() {

    companion object {
        const val ARG_TYPE = "EXTRA_CURATED_SEARCH_TYPE"
    }

    private lateinit var recyclerView: RecyclerView

    /**
     * Built in init with the IO dispatcher and the WebService from Koin. Other methods cast it to
     * CuratedSearchControllerImpl to reach its callback, dispatcher and analytics.
     */
    private val controller: CuratedSearchController

    private var shadow: View? = null
    private lateinit var type: CuratedSearchType
    var estEnabled: Boolean = false
    /**
     * Set only by onDataLoaded, so onResume keeps starting loads until the first result arrives.
     */
    private var initialized: Boolean = false

    init {
        this.controller = CuratedSearchControllerImpl(Dispatchers.IO, get(WebService::class.java))
    }

    /**
     * Evaluated once at construction from deviceConfiguration.
     */
    val thumbnailHeight: Int = deviceConfiguration.getEbookThumbnailHeight()

    internal fun createViewHolder(view: View): CarouselViewHolder {
        return CarouselViewHolder(view)
    }

    fun onPromoClicked(promo: Promo) {
        routePromoToFragment(fragmentHost, promo)
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.recycler_view_with_shadow, container, false)

        var type: CuratedSearchType? = null
        try {
            // If the argument is null or not a CuratedSearchType, the cast throws. The catch then
            // leaves type null, and the else branch below handles that case.
            type = arguments?.getSerializable(ARG_TYPE) as CuratedSearchType
        } catch (ignored: Throwable) {
        }

        if (type != null) {
            this.type = type
            val businessAnalytics = (controller as CuratedSearchControllerImpl).businessAnalytics
            // Only MANGA records a page load event. Other types log nothing here.
            when (type) {
                CuratedSearchType.MANGA -> businessAnalytics.onPageLoaded(
                    GenericPageLoadEvent(BusinessAnalyticsViewName.CURATED_SEARCH_MANGA)
                )
            }
        } else {
            // The view is still returned after the pop, and this.type stays uninitialized, which
            // onResume checks before using it.
            Toast.makeText(inflater.context, R.string.generic_error, Toast.LENGTH_LONG).show()
            fragmentHost.popBackStack()
        }

        recyclerView = view.findViewById(R.id.recycler_view)
        shadow = view.findViewById(R.id.shadow)

        this@CuratedSearchFragment.viewName = BusinessAnalyticsViewName.CURATED_SEARCH_MANGA

        return view
    }

    fun onDataLoaded(estEnabled: Boolean, data: List<Any>) {
        ensureActivityAndFragmentState {
            initialized = true
            this.estEnabled = estEnabled

            recyclerView.setLayoutManager(LinearLayoutManager(context))
            recyclerView.addItemDecoration(GridItemDecoration(deviceConfiguration, 5))

            // An existing ObjectAdapter only gets its items replaced. Otherwise a new one is built
            // from a mutable copy of data, with `it` from ensureActivityAndFragmentState as its
            // first argument.
            val adapter = recyclerView.adapter
            if (adapter is ObjectAdapter) {
                adapter.setItems(data)
            } else {
                recyclerView.adapter = ObjectAdapter(
                    it,
                    data.toMutableList(),
                    ResolutionContext(this, it),
                    null
                )
            }
        }
    }

    fun onError(error: String) {
        // LENGTH_INDEFINITE keeps the message up until the user taps OK.
        Snackbar.make(recyclerView, error, Snackbar.LENGTH_INDEFINITE).run {
            // The action only dismisses the snackbar
            setAction(android.R.string.ok) { }
            updateMaxLinesForHoopla()
            show()
        }
    }

    fun onNavigateToView(type: SeeMoreViewType) {
        fragmentHost.addFragment(type.createFragment())
    }

    /**
     * Clears the callback that onResume sets, so the controller holds no reference to this
     * fragment while it is paused.
     */
    override fun onPause() {
        super.onPause()
        (controller as CuratedSearchControllerImpl).callback = null
    }

    override fun onResume() {
        super.onResume()
        // Returns early when inflateView could not read a type from the arguments.
        if (!this::type.isInitialized) return
        // Only MANGA has a label. Every other type gets an empty toolbar title.
        val title: String = when (type) {
            CuratedSearchType.MANGA -> Framework.getString(R.string.manga_label)
            else -> {
                ""
            }
        }
        fragmentHost.setToolbarTitle(title)
        fragmentHost.setupToolbarForNonNavigationFragment()

        (controller as CuratedSearchControllerImpl).callback = this

        if (!initialized) {
            val impl: CuratedSearchControllerImpl = controller as CuratedSearchControllerImpl
            // Runs loadDataForType on the controller's dispatcher, which init sets to
            // Dispatchers.IO. Results come back through the callback assigned just above.
            CoroutineScope(impl.dispatcher).launch {
                impl.loadDataForType(type)
            }
        }
    }

    enum class ViewType {
        INTRO_TEXT,
        MARQUEE,
        STATIC_PROMO,
        CAROUSEL,
        GENRE,
        COLLECTION
    }
}

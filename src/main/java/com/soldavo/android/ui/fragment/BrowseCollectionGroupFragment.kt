/*
 * Shows one group of collections as a scrolling text list that loads more pages as the user
 * scrolls. inflateView resets the page counter and the initialized flag and may report a page-load
 * event. onResume registers the fragment as the controller's callback and, until a first result
 * arrives, asks the controller to start loading from the fragment arguments. Results come back
 * through onCollectionsFetched into onMoreData, which sets the toolbar title once and then either
 * appends to the existing ObjectAdapter or builds one whose data source requests the next page.
 * onPause detaches the callback so results are not delivered while paused.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.IdPageLoadEvent
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.controller.BrowseCollectionGroupController
import com.soldavo.android.controller.BrowseCollectionGroupControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.ArtistDynamicCarouselView
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.viewholder.CarouselViewHolder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.fragment.BundleUtil.extractKindIdFromBundle
import com.soldavo.android.ui.util.isInvalidId
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BrowseCollectionGroupFragment : BaseFragment(), BrowseCollectionGroupController.Callback {

    private lateinit var recyclerView: RecyclerView
    /**
     * Number of the last page requested. It starts at 1 and the adapter's data source
     * pre-increments it, so the first load-more call asks for page 2.
     */
    var page: Int = 1
    /**
     * Set by the first onMoreData call, even when that batch is empty; while it is false, onResume
     * asks the controller to initialize again.
     */
    private var initialized: Boolean = false
    /**
     * Kept so that onResume can restore the toolbar title after the fragment comes back.
     */
    private var collectionGroupName: String = ""
    val controller: BrowseCollectionGroupController = BrowseCollectionGroupControllerImpl()

    fun onMoreData(label: String, collections: List<Collection>) {
        ensureActivityAndFragmentState { activity ->
            if (!initialized) {
                initialized = true
                this@BrowseCollectionGroupFragment.collectionGroupName = label

                fragmentHost.setToolbarTitle(this@BrowseCollectionGroupFragment.collectionGroupName)

                // An empty first batch shows the error toast and creates no adapter, so the list
                // stays blank.
                if (collections.isEmpty()) {
                    onError()
                    return@ensureActivityAndFragmentState
                }
            }

            val adapter = recyclerView.adapter
            // Later batches append to the existing adapter; an empty later batch changes nothing.
            if (adapter is ObjectAdapter) {
                if (collections.isNotEmpty()) {
                    (adapter as ObjectAdapter).addItems(collections)
                }
            } else {
                // The first non-empty batch builds the adapter from a fresh mutable copy of the
                // collections.
                val newList = ArrayList<Any>()
                newList.addAll(collections)
                recyclerView.adapter = ObjectAdapter(
                        activity,
                        newList,
                        CollectionPresenter(fragmentHost, 0),
                        object : ObjectAdapter.DataSource {
                            // The increment happens before the call: with page at 1, the request
                            // is fetchMore(2), and page stays at 2 afterwards.
                            override fun getMoreItems() = controller.fetchMore(++page)
                        }
                )
            }
        }
    }

    override fun onCollectionsFetched(label: String, collections: List<Collection>) = onMoreData(label, collections)

    override fun onError() {
        ensureActivityAndFragmentState { activity ->
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.recycler_view_with_shadow, container, false)
        // Reset on every view creation, so a recreated view starts again from page 1 and reloads
        // its first batch on the next onResume.
        initialized = false
        page = 1
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        this.recyclerView = recyclerView

        // Reports the page load when a kind's collections are browsed
        val bundle = arguments
        // A missing bundle and a missing key both yield -1, which never passes the check below.
        val collectionType = bundle?.getInt("EXTRA_COLLECTION_TYPE", -1) ?: -1
        val kindId = extractKindIdFromBundle(bundle)
        // The event is sent only for collection type 0 with a valid kind id; other types report
        // nothing here.
        if (collectionType == 0 && !kindId.isInvalidId()) {
            val event = IdPageLoadEvent(
                    BusinessAnalyticsViewName.BROWSE_KIND_ALL_COLLECTIONS,
                    kindId
            )
            Framework.instance.businessAnalyticsService.onPageLoaded(event)
        }
        return view
    }

    /**
     * Paired with onResume, so the controller holds this fragment only between onResume and
     * onPause.
     */
    override fun onPause() {
        super.onPause()
        controller.setCallback(null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()
        // Empty before the first result arrives; afterwards the stored group name is shown again.
        fragmentHost.setToolbarTitle(collectionGroupName)

        // Registered before initialize, so a result delivered during or after initialization
        // reaches this fragment.
        controller.setCallback(this)
        if (!initialized) {
            controller.initialize(arguments)
        }
    }

    /**
     * variant 0 gives plain text rows that open a collection fragment when selected. Any other
     * value gives carousel rows whose selection does nothing. This fragment always passes 0.
     */
    class CollectionPresenter(
            val fragmentHost: FragmentHost,
            private val variant: Int
    ) : ObjectAdapter.Presenter {

        override fun getItemSpanSize(): Int {
            // Both variants span a single column.
            return when (variant) {
                0 -> 1
                else -> 1
            }
        }

        override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            return when (variant) {
                0 -> {
                    // The root of this row layout must be a TextView, because CollectionViewHolder
                    // casts itemView directly.
                    val view: View = layoutInflater.inflate(R.layout.collection_list_item, parent, false)
                    CollectionViewHolder(view)
                }
                else -> {
                    CarouselViewHolder(ArtistDynamicCarouselView(context, layoutInflater, parent, fragmentHost))
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, index: Int, itemSpanSize: Int) {
            when (variant) {
                // Items must be Collection for variant 0 and DynamicViewType otherwise. Any other
                // type throws ClassCastException.
                0 -> (holder as CollectionViewHolder).label.text = (item as Collection).label
                else -> ((holder as CarouselViewHolder).itemView as ArtistDynamicCarouselView).onBind(index, item as DynamicViewType)
            }
        }

        override fun onItemSelected(item: Any) {
            when (variant) {
                0 -> {
                    // Opens a fragment for the selected collection through the host.
                    fragmentHost.addFragment(FragmentFactory.newBrowseCollectionFragment(item as Collection))
                }
                else -> {
                    // no-op
                }
            }
        }

    }

    class CollectionViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Throws ClassCastException if the row layout's root is not a TextView.
         */
        internal val label: TextView = itemView as TextView
    }
}

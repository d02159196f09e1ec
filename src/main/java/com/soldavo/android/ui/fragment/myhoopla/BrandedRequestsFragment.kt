/*
 * Shows the user's title requests in a grid list. The data comes from a
 * TitleRequestsTabController, which reports back through this fragment as its callback. The
 * callback is attached and a load started on every resume, and detached on pause, so the
 * controller has nothing to report to while the fragment is paused. Loaded data is flattened into
 * one list of mixed row objects (status, requests, an optional divider and header, then history)
 * and given to a single adapter that is built once and then refilled in place. When the unauthed
 * flag is set, a Compose view is shown in place of the list.
 */
package com.soldavo.android.ui.fragment.myhoopla

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.ui.util.AccessibilityDelegateById
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.controller.TitleRequestsTabController
import com.soldavo.android.controller.TitleRequestsTabControllerImpl
import com.soldavo.android.ui.activity.OfflineActivity.OfflineItemDecoration
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment
import com.soldavo.android.ui.fragment.myhoopla.BrandedRequestsFragmentHeader as Header
import com.soldavo.android.ui.fragment.myhoopla.BrandedRequestsFragmentRequestsAdapter as RequestsAdapter
import com.soldavo.android.ui.fragment.myhoopla.BrandedRequestsFragmentStatus as Status
import okhttp3.Request
import okio.AsyncTimeout
import okio.ByteString
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrandedRequestsFragment : BaseFragment(), TitleRequestsTabController.Callback {
    /**
     * The controller is handed Dispatchers.IO for its loading work.
     */
    val controller = TitleRequestsTabControllerImpl(Dispatchers.IO)
    private lateinit var emptyCompose: ComposeView
    lateinit var recyclerView: RecyclerView
    /**
     * Null until the first update; it is kept so later updates can refill the same adapter instead
     * of replacing it.
     */
    private var adapter: RequestsAdapter? = null

    override fun isDefaultToolbarConfig(): Boolean {
        return false
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.recycler_view, container, false)

        emptyCompose = root.findViewById(R.id.empty_compose)

        recyclerView = root.findViewById(R.id.recycler_view)
        // The column count comes from the device configuration, so the number of cards per row
        // varies by device.
        recyclerView.layoutManager =
            GridLayoutManager(
                recyclerView.context, deviceConfiguration.getHomeCardsPerRow()
            )
        recyclerView.addItemDecoration(OfflineItemDecoration(recyclerView.context, 6))

        // Applies the same margin on the left and right and none at the top or bottom;
        // layoutParams is reassigned so the change takes effect.
        val layoutParams = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
        val margin = recyclerView.resources.getDimensionPixelOffset(R.dimen.my_hoopla_borrowed_margin)
        layoutParams.setMargins(margin, 0, margin, 0)
        recyclerView.layoutParams = layoutParams

        // The list itself is not announced as a view.
        recyclerView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        ViewCompat.setAccessibilityDelegate(recyclerView, AccessibilityDelegateById(16))

        return root
    }

    /**
     * Pairs with onResume. Without this line, the controller would keep a reference to this
     * fragment and could call into its views after it leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        controller.callback = null
    }

    /**
     * Reloads on every resume, so coming back to the tab always refreshes the list.
     */
    override fun onResume() {
        super.onResume()
        controller.callback = this
        controller.loadData()
    }

    override fun updateAdapter(items: List<Any>, isShowingEmptyRequestHistory: Boolean) {
        // A new adapter is built when none exists yet, or when the RecyclerView holds a different
        // adapter (for example a fresh RecyclerView with none). Otherwise the current adapter is
        // reused.
        if (adapter == null || recyclerView.adapter !== adapter) {
            adapter = RequestsAdapter(recyclerView.context, fragmentHost, items, controller, isShowingEmptyRequestHistory)
            // The span lookup from BrandedHoldsFragment takes each row's span from the adapter. It
            // is only set for a GridLayoutManager, which inflateView always installs.
            when(val layoutManager = recyclerView.layoutManager) {
                is GridLayoutManager -> layoutManager.spanSizeLookup = BrandedHoldsFragment.HoldViewSpanSizeLookup(adapter!!, layoutManager)
            }
            recyclerView.adapter = adapter
            return
        } else {
            // The reuse path swaps the adapter's items in place and redraws every row, since no
            // per-row change information is kept.
            adapter!!.items.apply {
                clear()
                addAll(items)
            }
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Builds the rows in a fixed order: Status first, then the requests, then, only if history is
     * non-empty, a Divider, a Header and the history items. For example, 2 requests and 3 history
     * items give 8 rows with the history flag true, while 2 requests and no history give 3 rows
     * with the flag false. Both branches then report a REQUESTS page-load event; that cast throws
     * unless the controller's analytics service is a BusinessAnalyticsServiceImpl.
     */
    fun onDataLoaded(status: String, requests: List<HoldListItem>, history: List<HoldListItem>, isShowUnauthed: Boolean) {
        if (isShowUnauthed) {
            recyclerView.visibility = View.GONE
            emptyCompose.visibility = View.VISIBLE
            // The Compose content receives the status text and this fragment.
            emptyCompose.setContent {
                BrandedRequestsFragmentOnDataLoaded(status, this)
            }
        } else {
            //main content
            recyclerView.visibility = View.VISIBLE
            emptyCompose.visibility = View.GONE
            val context = recyclerView.context
            val items = ArrayList<Any>()
            items.add(Status(status))
            items.addAll(requests)
            val isShowingHistory = !history.isEmpty()
            if (isShowingHistory) {
                items.add(Divider())
                items.add(Header(context.getString(R.string.request_history_label)))
                items.addAll(history)
            }
            updateAdapter(items, isShowingHistory)
        }
        (controller.businessAnalyticsWebService as BusinessAnalyticsServiceImpl).onPageLoaded(GenericPageLoadEvent(BusinessAnalyticsViewName.REQUESTS))
    }

    /**
     * Shows a single NoRequests row with the history flag off.
     */
    fun onUnauthenticatedDataLoaded() {
        val items = mutableListOf<Any>(NoRequests())
        updateAdapter(items, false)
    }

    /**
     * A failed hide is answered with a full reload of the data.
     */
    fun onHideTitleRequestFailure() {
        controller.loadData()
    }

    /**
     * The snackbar stays until dismissed. The empty action just gives the user an OK button, and
     * Material dismisses the snackbar when that button is clicked.
     */
    override fun onError(error: String) {
        val snackBar = Snackbar.make(recyclerView, error, Snackbar.LENGTH_INDEFINITE)
        snackBar.setAction(R.string.ok_button_label) { }
        snackBar.updateMaxLinesForHoopla()
        snackBar.show()
    }

    /**
     * Empty marker rows placed in the item list; they carry no data, only their type.
     */
    class NoRequests

    class Divider
}

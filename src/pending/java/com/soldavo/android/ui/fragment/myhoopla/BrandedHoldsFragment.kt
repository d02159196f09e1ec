package com.soldavo.android.ui.fragment.myhoopla

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.`GlideBuilder$1`
import com.google.android.material.datepicker.`MaterialCalendar$1`
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.ui.activity.OfflineActivity.OfflineItemDecoration
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.util.updateMaxLinesForHoopla

import o.coil.intercept.RealInterceptorChain
import o.com.bumptech.glide.load.`Option$1`
import o.com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import o.com.soldavo.android.analytics.BusinessAnalyticsViewName
import o.com.soldavo.android.analytics.PageLoadEvent
import o.com.soldavo.android.bean.v4.HoldListItem
import o.com.soldavo.android.bean.v4.HoldStatus
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment.Header
import o.com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment.HoldViewSpanSizeLookup
import o.com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment.HoldsAdapter
import o.com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment.Status

class BrandedHoldsFragment : BaseFragment() {

    /**
     * Built once per fragment from the shared web service.
     */
    private val controller = RealInterceptorChain(Framework.instance.webService)

    private var adapter: HoldsAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyCompose: ComposeView

    override fun onResume() {
        super.onResume()

        // The listener is set before loadData and cleared in onPause, so it is attached only
        // between resume and pause.
        controller.eventListener = this

        controller.loadData()
    }

    override fun onPause() {
        super.onPause()

        controller.eventListener = null
    }

    override fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.recycler_view, container, false)

        emptyCompose = v.findViewById(R.id.empty_compose)
        recyclerView = v.findViewById(R.id.recycler_view)

        // The column count comes from the device configuration; updateAdapter adds the span
        // lookup.
        recyclerView.layoutManager = GridLayoutManager(
            recyclerView.context,
            deviceConfiguration.homeCardsPerRow
        )
        recyclerView.addItemDecoration(OfflineItemDecoration(recyclerView.context, 5))

        // The list is taken out of accessibility traversal, and a separate delegate is attached.
        recyclerView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        ViewCompat.setAccessibilityDelegate(
            recyclerView,
            `MaterialCalendar$1`(15)
        )

        return v
    }

    /**
     * holdLimit and isHoldsExist are not read here. Page-load analytics fire on every call, in
     * both branches.
     */
    fun onDataLoaded(
        isHoldsExist: Boolean,
        holdLimit: Int,
        statusMessage: String,
        holds: Map<HoldStatus, List<HoldListItem>>,
        showOnlyMessage: Boolean
    ) {
        // In message-only mode, statusMessage is shown in the empty state and the list is hidden.
        if (showOnlyMessage) {
            recyclerView.visibility = View.GONE
            emptyCompose.apply {
                visibility = View.VISIBLE
                setContent {
                    Box(
                        modifier = Modifier.fillMaxSize()
                    ) {
                        EmptyState(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                                .align(Alignment.Center),
                            imageRes = R.drawable.waitinglist,
                            message = statusMessage
                        )
                    }
                }
            }
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyCompose.visibility = View.GONE

            val context = recyclerView.context

            // The order is fixed: status row, then reserved holds with no header, then snoozed,
            // suspended and waiting, each headed only if non-empty, then the closing item.
            // Example: 2 reserved and 3 waiting give status, 2 holds, waiting header, 3 holds and
            // closing, which is 8 items.
            val items = ArrayList<Any>()
            items.add(Status(statusMessage))

            if (holds[HoldStatus.RESERVED]?.isNotEmpty() == true) items.addAll(holds[HoldStatus.RESERVED]!!)
            if (holds[HoldStatus.SNOOZED]?.isNotEmpty() == true) {
                items.add(Header(context.getString(R.string.snoozed_label)))
                items.addAll(holds[HoldStatus.SNOOZED]!!)
            }
            if (holds[HoldStatus.SUSPENDED]?.isNotEmpty() == true) {
                items.add(Header(context.getString(R.string.suspended_label)))
                items.addAll(holds[HoldStatus.SUSPENDED]!!)
            }
            if (holds[HoldStatus.WAITING]?.isNotEmpty() == true) {
                items.add(Header(context.getString(R.string.waiting_label)))
                items.addAll(holds[HoldStatus.WAITING]!!)
            }
            // closing item after all hold groups
            items.add(`GlideBuilder$1`())

            updateAdapter(items)
        }
        (controller.size as BusinessAnalyticsServiceImpl).onPageLoaded(
            PageLoadEvent.GenericPageLoadEvent(BusinessAnalyticsViewName.HOLDS)
        )
    }

    fun onUnauthenticatedDataLoaded() {
        // When signed out, a single item goes through the normal adapter path. Empty-state
        // visibility is left as it was.
        updateAdapter(mutableListOf<Any>(`Option$1`()))
    }

    /**
     * The list stays as it is on error. The OK action has no handler of its own and only dismisses
     * the snackbar.
     */
    fun onError(error: String) {
        Snackbar.make(recyclerView, error)
            .setAction(R.string.ok_button_label) {}
            .also { it.updateMaxLinesForHoopla() }
            .show()
    }

    /**
     * The first call builds the adapter and, for a grid, a span lookup bound to it. Later calls
     * replace the adapter's items in place and refresh the whole list.
     */
    private fun updateAdapter(items: MutableList<Any>) {
        if (adapter == null) {
            adapter = HoldsAdapter(recyclerView.context, fragmentHost, items)
            (recyclerView.layoutManager as? GridLayoutManager)?.let {
                it.spanSizeLookup = HoldViewSpanSizeLookup(adapter!!, it)
            }
            recyclerView.adapter = adapter
        } else {
            adapter!!.items.apply {
                clear()
                addAll(items)
            }
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun isDefaultToolbarConfig(): Boolean {
        return false
    }

}

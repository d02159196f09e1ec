package com.soldavo.android.ui.fragment.myhoopla

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.`MaterialCalendar$1`
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.AccountType
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.HomeLendingMessage
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.v4.BorrowedTabData
import com.soldavo.android.compose.StyledText
import com.soldavo.android.controller.tabs.BorrowedTabController
import com.soldavo.android.controller.tabs.BorrowedTabControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.activity.OfflineActivity.OfflineItemDecoration
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.util.displayFlexBorrowsInfoDialog
import com.soldavo.android.util.displayInstantBorrowsInfoDialog
import com.soldavo.android.util.updateMaxLinesForHoopla

/**
 * Displays a list of currently borrowed items
 */
class BrandedBorrowedFragment : BaseFragment() {

    private var adapter: HomeViewAdapter? = null
    private val controller: BorrowedTabController = BorrowedTabControllerImpl(Framework.instance.webService)
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyCompose: ComposeView

    fun onDataLoaded(borrowedTabData: BorrowedTabData) {
        // The empty view shows only when both lists are empty. Lending messages alone still leave
        // the empty text showing.
        if (borrowedTabData.borrowedTitles.isEmpty() && borrowedTabData.historyItems.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyCompose.visibility = View.VISIBLE
            emptyCompose.setContent {
                StyledText(
                    text = stringResource(
                        id = if (deviceConfiguration.accountType == AccountType.EXPLORER) {
                            R.string.no_borrowed_samples_text
                        } else {
                            R.string.no_borrowed_titles_text
                        }
                    ),
                    paddingTop = 8.dp,
                    paddingBottom = 8.dp
                )
            }
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyCompose.visibility = View.GONE

            val items = mutableListOf<Any>()

            val context = recyclerView.context
            if (borrowedTabData.lendingMessages.isNotEmpty()) {
                // A spacer goes before the first message and between messages, but not after the
                // last. Three messages give S, M, S, M, S, M.
                items += Spacer()
                borrowedTabData.lendingMessages.forEachIndexed { idx, data ->
                    items += data
                    if (idx < borrowedTabData.lendingMessages.size - 1) {
                        items += Spacer()
                    }
                }
            }

            // add currently borrowed items
            if (borrowedTabData.borrowedTitles.isEmpty()) {
                // History exists here but nothing is borrowed, so a placeholder and a divider
                // stand in for the header.
                items += NoBorrowedTitles()
                items += Divider()
            } else {
                items += HeaderTextView(context.getString(R.string.currently_borrowed_label))
                items.addAll(borrowedTabData.borrowedTitles)
            }

            // add the recently returned items (if there are any)
            if (borrowedTabData.historyItems.isNotEmpty()) {
                items.add(HeaderTextView(context.getString(R.string.recently_returned)))
                items.addAll(borrowedTabData.historyItems)
                items.add(HistoryFooterView())
            }

            // The adapter, span lookup and page-load analytics are set up only on the first load
            // that has items. Later loads just swap the list.
            if (adapter == null) {
                adapter = HomeViewAdapter(
                    context,
                    this,
                    deviceConfiguration,
                    (controller as BorrowedTabControllerImpl).postPlayInfoTableHelper
                        .internalGetBooleanValueForColumn("est_enabled")
                ).apply {
                    this.items.apply {
                        clear()
                        addAll(items)
                    }
                    notifyDataSetChanged()
                }
                // The span lookup is skipped if the layout manager is not a grid. inflateView
                // always sets a GridLayoutManager.
                val layoutManager = recyclerView.layoutManager as? GridLayoutManager
                layoutManager?.let {
                    it.spanSizeLookup = BrandedHoldsFragment.HoldViewSpanSizeLookup(adapter!!, it)
                }
                recyclerView.adapter = adapter
                Framework.instance.businessAnalyticsService.onPageLoaded(
                    PageLoadEvent.GenericPageLoadEvent(BusinessAnalyticsViewName.BORROWED)
                )
            } else {
                // The whole list is replaced and fully redrawn, so items that are gone never
                // linger.
                adapter!!.items.apply {
                    clear()
                    addAll(items)
                }
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    fun onError(error: String) {
        Snackbar.make(recyclerView, error, Snackbar.LENGTH_LONG).apply {
            updateMaxLinesForHoopla()
            // The empty action only adds an OK button. Tapping it dismisses the snackbar.
            setAction(R.string.ok_button_label) {}.show()
        }
    }

    fun onAppVersionError(message: String) {}

    fun onAuthenticationError() {}

    override fun isDefaultToolbarConfig(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()

        // Detach on pause so load results are not delivered to a paused fragment. onResume
        // reattaches and reloads, so the list refreshes each time it is shown.
        controller.listener = null
    }

    override fun onResume() {
        super.onResume()

        controller.listener = this
        controller.loadData()
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.recycler_view, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        emptyCompose = view.findViewById(R.id.empty_compose)

        // The column count comes from the device configuration, matching the home screen cards.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, deviceConfiguration.homeCardsPerRow)
        recyclerView.addItemDecoration(OfflineItemDecoration(recyclerView.context, 4))

        val params = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
        val margin = recyclerView.resources.getDimensionPixelOffset(R.dimen.my_hoopla_borrowed_margin)
        // Only horizontal margins are set; top and bottom stay at zero.
        params.setMargins(margin, 0, margin, 0)

        recyclerView.layoutParams = params

        ViewCompat.setAccessibilityDelegate(recyclerView, `MaterialCalendar$1`(14))
        return view
    }

    fun displayLendingInfoDialog(message: HomeLendingMessage) {
        val context = requireContext()
        when {
            // PPU licenses get the instant-borrows dialog and all others the flex dialog. Both
            // link to the same help page.
            message.licenseType == LicenseType.PPU -> {
                displayInstantBorrowsInfoDialog(message.lendingLimit, context) {
                    fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.INSTANT_VS_FLEX, true))
                }
            }
            else -> {
                displayFlexBorrowsInfoDialog(message.lendingLimit, context) {
                    fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.INSTANT_VS_FLEX, true))
                }
            }
        }
    }
}

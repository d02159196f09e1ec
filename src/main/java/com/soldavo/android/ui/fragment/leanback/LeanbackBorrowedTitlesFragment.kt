/*
 * Shows the user's borrowed titles on a leanback page as one row per group and opens title details
 * when an item is clicked. The controller is activated with this fragment on resume and
 * deactivated on pause. Each resume first empties the rows adapter, so the rows built in
 * onBorrowedTitlesLoaded hold only the latest load. The public on… methods update the page with
 * the loaded groups, the lending message, an empty state, or an error redirect. Each one runs its
 * work inside isFragmentStateValid or ensureActivityAndFragmentState.
 */
package com.soldavo.android.ui.fragment.leanback

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.soldavo.android.R
import com.soldavo.android.controller.leanback.LeanbackBorrowedTitlesController
import com.soldavo.android.controller.leanback.LeanbackBorrowedTitlesControllerImpl
import com.soldavo.android.ui.activity.leanback.LeanbackTermsOfUseActivity
import com.soldavo.android.util.intentForLeanbackTitleDetails
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAppVersionErrorActivity
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAuthenticationActivity

import com.soldavo.android.bean.leanback.GroupedTitles
import com.soldavo.android.bean.v4.BorrowedTitleListItem
import com.soldavo.android.ui.leanback.presenter.TitleListItemPresenter
import com.soldavo.android.ui.util.ensureActivityAndFragmentState
import com.soldavo.android.ui.util.isFragmentStateValid
import com.soldavo.android.controller.leanback.LeanbackApplicationControllerFactory.getInstance

class LeanbackBorrowedTitlesFragment : LeanbackBasePageRowFragment(), OnItemViewClickedListener {

    private val controller: LeanbackBorrowedTitlesController

    init {
        getInstance()
        controller = LeanbackBorrowedTitlesControllerImpl()
    }

    /**
     * A single adapter holds every group row and is attached to mainFragmentRowsAdapter in
     * onViewCreated.
     */
    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())

    /**
     * Gives an empty string when the fragment has no activity.
     */
    override fun getNoTitlesText(): String = activity?.getString(R.string.no_borrowed_titles_message).orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainFragmentRowsAdapter.setAdapter(rowsAdapter)
        onItemViewClickedListener = this
    }

    override fun onResume() {
        super.onResume()
        // Clearing before onActive keeps reloaded groups from being appended after the rows of an
        // earlier visit.
        rowsAdapter.clear()
        (controller as LeanbackBorrowedTitlesControllerImpl).onActive(this)
    }

    override fun onPause() {
        super.onPause()
        // The empty-state text is hidden on leaving, so it is not still showing when the page
        // returns.
        setNoTitleTextVisibility(false)
        (controller as LeanbackBorrowedTitlesControllerImpl).onInactive()
    }

    /**
     * Only BorrowedTitleListItem clicks open details, with the id widened to Long for the intent;
     * other item types are ignored.
     */
    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        ensureActivityAndFragmentState { activity ->
            when (item) {
                is BorrowedTitleListItem -> startActivity(intentForLeanbackTitleDetails(activity, item.id.toLong()))
            }
        }
    }

    fun onBorrowedTitlesLoaded(groups: List<GroupedTitles>) {
        isFragmentStateValid {
            hideSpinner()
            setNoTitleTextVisibility(false)
            // Rows are appended in list order with each group's label as header. An empty list
            // adds no rows, but the host is still told the data is ready.
            for (grouping in groups) {
                val adapter = ArrayObjectAdapter(TitleListItemPresenter(1)).apply {
                    // Inserting at 0 into the new, empty adapter keeps the titles in their given
                    // order.
                    addAll(0, grouping.titles)
                }
                rowsAdapter.add(ListRow(HeaderItem(grouping.label), adapter))
            }
            mainFragmentAdapter.fragmentHost.notifyDataReady(mainFragmentAdapter)
        }
    }

    fun onLendingMessageLoaded(message: String) {
        isFragmentStateValid {
            // The message is both stored on the home fragment and set on its visible title view,
            // and both steps are skipped when homeFragment is null.
            homeFragment?.fragmentSubtitle = message
            homeFragment?.titleView?.setSubtitle(message)
        }
    }

    fun onNoBorrowedTitles() {
        isFragmentStateValid {
            hideSpinner()
            setNoTitleTextVisibility(true)
        }
    }

    fun onPromptForTermsOfUse() {
        ensureActivityAndFragmentState { activity ->
            activity.startActivity(Intent(activity, LeanbackTermsOfUseActivity::class.java))
        }
    }

    /**
     * The spinner is hidden before the redirect, as in onAppVersionError.
     */
    fun onAuthenticationError() {
        isFragmentStateValid {
            hideSpinner()
            startAuthenticationActivity(activity, 0)
        }
    }

    fun onAppVersionError() {
        isFragmentStateValid {
            hideSpinner()
            startAppVersionErrorActivity(activity)
        }
    }
}

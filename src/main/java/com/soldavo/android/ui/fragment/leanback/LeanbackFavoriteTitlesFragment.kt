/*
 * Shows the user's favorite titles as rows on a leanback browse page and reloads them each time
 * the fragment resumes. On resume it empties the row adapter, registers itself as the controller's
 * callback and requests data. On pause it hides the empty-state text and tells the controller it
 * is inactive. The controller's callbacks add a row of title cards, show the empty message, or
 * open an error screen, and each one runs inside isFragmentStateValid. Clicking a card opens
 * either the more-titles screen or the title details screen.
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
import com.soldavo.android.controller.leanback.LeanbackFavoriteTitlesController
import com.soldavo.android.controller.leanback.LeanbackFavoriteTitlesControllerImpl
import com.soldavo.android.ui.activity.leanback.LeanbackMoreTitlesActivity
import com.soldavo.android.util.intentForLeanbackTitleDetails
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAppVersionErrorActivity
import com.soldavo.android.util.LeanbackActivityRouterUtil.startAuthenticationActivity

import java.io.Serializable

import com.soldavo.android.bean.leanback.SeeMoreTitle
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.leanback.presenter.selector.TitlePresenterSelector
import com.soldavo.android.ui.util.ensureActivityAndFragmentState
import com.soldavo.android.ui.util.isFragmentStateValid

class LeanbackFavoriteTitlesFragment : LeanbackBasePageRowFragment(), OnItemViewClickedListener,
    LeanbackFavoriteTitlesController.Callback {

    private val controller: LeanbackFavoriteTitlesController = LeanbackFavoriteTitlesControllerImpl()
    /**
     * Holds the page's ListRows. It is attached to the host in onViewCreated, and
     * onFavoriteTitlesLoaded appends rows to it.
     */
    private val rowsAdapter: ArrayObjectAdapter = ArrayObjectAdapter(ListRowPresenter())

    /**
     * Falls back to an empty string when the fragment has no activity, so the caller always gets a
     * non-null text.
     */
    override fun getNoTitlesText(): String = activity?.getString(R.string.no_favorite_titles_message) ?: ""

    override fun onPause() {
        super.onPause()
        setNoTitleTextVisibility(false)
        controller.onInactive()
    }

    override fun onResume() {
        super.onResume()
        // onFavoriteTitlesLoaded only appends rows, so clearing here keeps a resume from stacking
        // a second copy of the rows loaded on the previous resume.
        rowsAdapter.clear()
        // The controller reports its results back to this fragment
        controller.onActive(this)
        // The fetch runs on the controller's dispatcher, Dispatchers.IO. Callbacks touch views
        // only inside isFragmentStateValid.
        controller.fetchData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainFragmentRowsAdapter.setAdapter(rowsAdapter)
        // Routes every card click on this page to onItemClicked below.
        onItemViewClickedListener = this
    }

    override fun onNoFavoriteTitles() {
        isFragmentStateValid {
            hideSpinner()
            setNoTitleTextVisibility(true)
        }
    }

    /**
     * Each call appends one new row, so two calls during one resume give two rows. A null
     * seeMoreTitle means the row has no trailing see-more card.
     */
    override fun onFavoriteTitlesLoaded(rowName: String, list: List<TitleListItem>?, seeMoreTitle: SeeMoreTitle?) {
        isFragmentStateValid {
            hideSpinner()
            setNoTitleTextVisibility(false)

            val presenter = TitlePresenterSelector()
            val allSeeMoreTitleAdapter = ArrayObjectAdapter(presenter)
            // Title cards go in first at index 0, and the optional see-more card is appended after
            // them, so it is always the last card in the row.
            allSeeMoreTitleAdapter.addAll(0, list)
            if (seeMoreTitle != null) {
                allSeeMoreTitleAdapter.add(seeMoreTitle)
            }
            val rowHeader = HeaderItem(rowName)
            val listRow = ListRow(rowHeader, allSeeMoreTitleAdapter)
            rowsAdapter.add(listRow)
            // Tells the browse host that this page now has content to show.
            mainFragmentAdapter.fragmentHost.notifyDataReady(mainFragmentAdapter)
        }
    }

    override fun onAppVersionError() {
        isFragmentStateValid {
            hideSpinner()
            startAppVersionErrorActivity(activity)
        }
    }

    override fun onAuthenticationError() {
        isFragmentStateValid {
            hideSpinner()
            startAuthenticationActivity(activity, 0)
        }
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // The click is handled only inside ensureActivityAndFragmentState, whose block receives
        // the activity used to build the details intent.
        ensureActivityAndFragmentState { activity ->
            when (item) {
                is SeeMoreTitle -> {
                    val intent = Intent(
                        context,
                        LeanbackMoreTitlesActivity::class.java
                    )
                    intent.putExtra(
                        LeanbackMoreTitlesActivity.EXTRA_MORE,
                        item as Serializable?
                    )
                    startActivity(intent)
                }
                is TitleListItem -> {
                    // The details screen is opened using only the title's id. Items that are
                    // neither type fall through the when and are ignored.
                    val intent = intentForLeanbackTitleDetails(activity, item.id)
                    startActivity(intent)
                }
            }
        }
    }

}

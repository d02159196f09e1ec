/*
 * Runs a leanback search screen: a search bar sits above a child RowsSupportFragment that shows
 * rows from an ArrayObjectAdapter. The lifecycle callbacks post LeanbackTextSearchTask runnables
 * on mHandler, and those tasks attach or refresh the results adapter. The tasks then call back
 * into updateSearchBarVisibility, updateFocus and updateSearchBarNextFocusId. The fragment and the
 * tasks share mResultAdapter, the mStatus bits and mPendingQuery. onCreateView must run before
 * onStart, because onStart dereferences mRowsFragment with no null check.
 */
package com.soldavo.android.ui.fragment.leanback

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter

import com.soldavo.android.R
import com.soldavo.android.ui.listener.leanback.BrowseItemViewClickedListener
import com.soldavo.android.view.leanback.SearchBar

open class LeanbackTextSearchFragment : Fragment() {

    companion object {
        @JvmField
        val ARG_QUERY = "${SearchSupportFragment::class.java.canonicalName}.query"
        @JvmField
        val ARG_TITLE = "${SearchSupportFragment::class.java.canonicalName}.title"
    }

    /**
     * The no-argument constructor binds the handler to the looper of the thread that builds the
     * fragment, so every posted task runs on that thread.
     */
    val mHandler: Handler = Handler()

    val mResultsChangedCallback = LeanbackTextSearchTask(this, 0)
    /**
     * Each post of this task is preceded by removeCallbacks, so repeated lifecycle calls leave at
     * most one pending run.
     */
    val mSetSearchResultProvider = LeanbackTextSearchTask(this, 1)
    val mAdapterObserver = ResultsAdapterObserver(4, this)

    var mResultAdapter: ArrayObjectAdapter? = null
    var mSearchBar: SearchBar? = null
    var mPendingQuery: String? = null
    var mTitle: String? = null

    // Flags: 1 = results changed and not yet focused, 2 = focus should move to the results once they change
    var mStatus: Int = 0
    var mProvider: SearchResultsProvider? = null
    @JvmField
    var mSearchResultProvider: LeanbackSearchFragment? = null
    @JvmField
    var mOnItemViewClickedListener: BrowseItemViewClickedListener? = null
    @JvmField
    var mRowsFragment: RowsSupportFragment? = null

    /**
     * Once the rows fragment and its grid both exist, mResultAdapter must be non-null, or the !!
     * throws.
     */
    open val isEmptyResults: Boolean
        get() = mRowsFragment == null || mRowsFragment!!.verticalGridView == null || mResultAdapter!!.size() == 0

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.leanback_search_fragment, container, false)
        mSearchBar = view.findViewById<FrameLayout>(R.id.lb_search_frame).findViewById<SearchBar>(R.id.lb_search_bar)
        mSearchBar!!.setSearchBarListener(SearchBarListener(6, this))
        // A query argument pre-fills the bar, and a title argument is stored in mTitle so the
        // block below can apply it again.
        arguments?.let {
            if (it.containsKey(ARG_QUERY)) {
                mSearchBar!!.setSearchQuery(it.getString(ARG_QUERY))
            }
            if (it.containsKey(ARG_TITLE)) {
                mTitle = it.getString(ARG_TITLE)
                mSearchBar?.setTitle(mTitle)
            }
        }
        // A title already held in mTitle, including one set before this view existed, is pushed
        // onto the newly inflated search bar.
        mTitle?.let {
            mTitle = it
            mSearchBar?.setTitle(it)
        }
        val rowFragment: RowsSupportFragment?
        if (childFragmentManager.findFragmentById(R.id.lb_results_frame) == null) {
            rowFragment = RowsSupportFragment()
            val fm = childFragmentManager
            val ft = fm.beginTransaction()
            ft.replace(R.id.lb_results_frame, rowFragment, null)
            ft.commit()
        } else {
            rowFragment = childFragmentManager.findFragmentById(R.id.lb_results_frame) as RowsSupportFragment
        }

        mRowsFragment = rowFragment
        mRowsFragment!!.onItemViewSelectedListener = ItemViewSelectedListener(4, this)
        mRowsFragment!!.onItemViewClickedListener = mOnItemViewClickedListener
        mRowsFragment!!.setExpand(true)
        // mProvider is only set in onStart, so this branch runs only when the view is recreated
        // after an earlier start.
        if (mProvider != null) {
            mHandler.removeCallbacks(mSetSearchResultProvider)
            mHandler.post(mSetSearchResultProvider)
        }
        return view
    }

    final override fun onDestroy() {
        // The observer is unregistered before the reference is dropped, so the adapter stops
        // calling into this fragment.
        if (mResultAdapter != null) {
            mResultAdapter!!.unregisterObserver(mAdapterObserver)
            mResultAdapter = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mHandler.removeCallbacks(mSetSearchResultProvider)
        mHandler.post(mSetSearchResultProvider)
    }

    final override fun onStart() {
        super.onStart()
        // A new provider is built on every start and replaces the previous one, then the attach
        // task is queued again.
        val provider = SearchResultsProvider(8, this)
        if (mProvider !== provider) {
            mProvider = provider
            mHandler.removeCallbacks(mSetSearchResultProvider)
            mHandler.post(mSetSearchResultProvider)
        }
        // Align the result rows below the search bar without making the grid itself focusable
        val verticalGridView = mRowsFragment!!.verticalGridView
        val alignTop = resources.getDimensionPixelSize(R.dimen.lb_search_browse_rows_align_top)
        verticalGridView.setItemAlignmentOffset(0)
        // A percentage of -1 disables percentage alignment, so only the pixel offsets (0 for the
        // item, alignTop for the window) position the rows.
        verticalGridView.setItemAlignmentOffsetPercent(-1.0f)
        verticalGridView.setWindowAlignmentOffset(alignTop)
        verticalGridView.setWindowAlignmentOffsetPercent(-1.0f)
        verticalGridView.setWindowAlignment(0)
        verticalGridView.setFocusable(false)
        verticalGridView.setFocusableInTouchMode(false)
    }

    /**
     * The grid gets focus only when the rows fragment shows the current non-empty adapter. If the
     * grid accepts focus, bit 1 is cleared. If the grid refuses focus, the method returns without
     * focusing the search bar.
     */
    fun updateFocus() {
        if (mResultAdapter != null && mResultAdapter!!.size() > 0 && mRowsFragment != null && mRowsFragment?.getAdapter() === mResultAdapter) {
            if (!isEmptyResults && mRowsFragment!!.verticalGridView!!.requestFocus()) {
                mStatus = mStatus and 1.inv()
            }
            return
        }

        mSearchBar!!.requestFocus()
    }

    /**
     * The result of this method decides where pressing down from the search bar goes. With an
     * empty adapter or no grid, the id is 0. Otherwise it is the grid's id.
     */
    fun updateSearchBarNextFocusId() {
        if (mSearchBar == null || mResultAdapter == null) {
            return
        }
        val i = if (mResultAdapter!!.size() == 0 || mRowsFragment?.verticalGridView == null) {
            0
        } else {
            mRowsFragment!!.verticalGridView!!.id
        }
        mSearchBar!!.nextFocusDownId = i
    }

    /**
     * Example: with 5 rows and row 2 selected, the bar is GONE. With row 0 selected, with no rows
     * fragment (position -1), or with no results, the bar is VISIBLE.
     */
    fun updateSearchBarVisibility() {
        val selectedPosition = if (mRowsFragment != null) mRowsFragment!!.selectedPosition else -1

        mSearchBar!!.visibility = if (selectedPosition > 0 && (mResultAdapter != null && mResultAdapter!!.size() != 0)) View.GONE else View.VISIBLE
    }
}

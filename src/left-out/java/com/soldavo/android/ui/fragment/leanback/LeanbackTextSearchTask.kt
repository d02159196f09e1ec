/*
 * Runnable that the search fragment posts on its handler; classId picks which of two updates it
 * applies to its owner. Both branches read and write the owner's mResultAdapter and mStatus. Both
 * finish by refreshing the owner's search bar focus target and, in the attach branch or when bit 2
 * is set, focus itself.
 */
package com.soldavo.android.ui.fragment.leanback

import com.facebook.shimmer.Shimmer
import com.soldavo.android.controller.leanback.LeanbackSearchControllerImpl

// classId 0: apply changed results to the rows; otherwise: attach the provider's results adapter
class LeanbackTextSearchTask(private val owner: LeanbackTextSearchFragment, private val classId: Int) : Runnable {

    override fun run() {
        when (classId) {
            0 -> {
                val fragment = owner
                if (fragment.mRowsFragment != null) {
                    val adapter = fragment.mRowsFragment!!.getAdapter()
                    // The adapter is swapped only when it differs from the one shown. The swap is
                    // skipped when nothing is shown yet and the new results are empty; in that
                    // case the !! also requires mResultAdapter to be non-null.
                    if (adapter !== fragment.mResultAdapter && (adapter != null || fragment.mResultAdapter!!.size() != 0)) {
                        fragment.mRowsFragment!!.setAdapter(fragment.mResultAdapter)
                        fragment.mRowsFragment!!.setSelectedPosition(0, true)
                    }
                }
                fragment.updateSearchBarVisibility()
                // Bit 1 marks that results changed. The fragment moves focus only if a caller has
                // already set bit 2.
                fragment.mStatus = fragment.mStatus or 1
                if (fragment.mStatus and 2 != 0) {
                    fragment.updateFocus()
                }
                fragment.updateSearchBarNextFocusId()
            }
            else -> {
                val fragment = owner
                if (fragment.mRowsFragment != null) {
                    // Throws if mProvider or the owner's mSearchResultProvider is null.
                    val adapter = (fragment.mProvider!!.owner as LeanbackTextSearchFragment)
                            .mSearchResultProvider!!.rowsAdapter
                    if (adapter !== fragment.mResultAdapter) {
                        // This flag is true when no adapter was attached before, not when the old
                        // adapter had zero items.
                        val isArrayAdapterEmpty = fragment.mResultAdapter == null
                        if (fragment.mResultAdapter != null) {
                            fragment.mResultAdapter!!.unregisterObserver(fragment.mAdapterObserver)
                            fragment.mResultAdapter = null
                        }
                        fragment.mResultAdapter = adapter
                        if (adapter != null) {
                            adapter.registerObserver(fragment.mAdapterObserver)
                        }
                        // On a first attach, only a non-empty adapter is shown. A replacement is
                        // always shown, even when it is null or empty, so the old rows disappear.
                        if (isArrayAdapterEmpty) {
                            if (fragment.mResultAdapter != null && fragment.mResultAdapter!!.size() != 0) {
                                fragment.mRowsFragment!!.setAdapter(fragment.mResultAdapter)
                            }
                        } else {
                            fragment.mRowsFragment!!.setAdapter(fragment.mResultAdapter)
                        }
                        // A pending query runs once an adapter exists and is cleared first, so it
                        // is fetched only once. Clearing bit 2 stops later result changes from
                        // moving focus.
                        val query = fragment.mPendingQuery
                        if (query != null && fragment.mResultAdapter != null) {
                            fragment.mPendingQuery = null
                            val searchResultProvider = (fragment.mProvider!!.owner as LeanbackTextSearchFragment).mSearchResultProvider!!
                            searchResultProvider.newSearch = true
                            val leanbackSearchControllerImpl = searchResultProvider.controller
                            leanbackSearchControllerImpl.query = query
                            Shimmer.Builder.execute(LeanbackSearchControllerImpl.FetchSearchResultsTask(query, leanbackSearchControllerImpl))
                            fragment.mStatus = fragment.mStatus and 2.inv()
                        }
                    }
                    // Focus is refreshed even when the adapter did not change.
                    fragment.updateSearchBarNextFocusId()
                    fragment.updateFocus()
                }
            }
        }
    }
}

/*
 * Passes the three borrowed lists to the borrowed fragment as one BorrowedTabData. If all three
 * lists are empty, it reports the generic error string instead.
 */
package o.com.soldavo.android.controller.tabs

import com.soldavo.android.R
import com.soldavo.android.ui.fragment.myhoopla.BrandedBorrowedFragment
import o.com.soldavo.android.bean.v4.BorrowedTabData
import o.com.soldavo.android.service.FrameworkService

class BorrowedDataLoader(
        private val lendingMessages: List<Any>,
        private val borrowedTitles: List<Any>,
        private val history: List<Any>,
        private val fragment: BrandedBorrowedFragment,
        private val framework: FrameworkService
) {

    fun run() {
        // The error path needs all three lists to be empty. A single non-empty list is enough to
        // load data, and the other two are passed through empty.
        if (lendingMessages.isEmpty() && borrowedTitles.isEmpty() && history.isEmpty()) {
            fragment.onError(framework.getString(R.string.generic_error))
        } else {
            fragment.onDataLoaded(
                    BorrowedTabData(
                            lendingMessages,
                            borrowedTitles,
                            history
                    )
            )
        }
    }
}

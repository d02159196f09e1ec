/*
 * Hands the borrowed fragment a BorrowedTabData whose three lists are the same empty list, so the
 * tab loads with no items instead of an error.
 */
package o.com.soldavo.android.controller.tabs

import com.soldavo.android.ui.fragment.myhoopla.BrandedBorrowedFragment
import o.com.soldavo.android.bean.v4.BorrowedTabData

class BorrowedEmptyDataLoader(private val fragment: BrandedBorrowedFragment) {

    fun run() {
        val emptyList: List<Any> = emptyList()

        fragment.onDataLoaded(
                BorrowedTabData(
                        emptyList,
                        emptyList,
                        emptyList
                )
        )
    }
}

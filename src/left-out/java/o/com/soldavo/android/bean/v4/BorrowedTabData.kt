/*
 * Bundles three read-only lists with unchecked element types into one value that compares by
 * content.
 */
package o.com.soldavo.android.bean.v4

data class BorrowedTabData(
        val lendingMessages: List<*>,
        val borrowedTitles: List<*>,
        val historyItems: List<*>
)

/*
 * CheckBorrowedTask notifies this with whether the checked borrowed title had expired.
 */
package com.soldavo.android.task.v2

interface CheckBorrowedCallback {
    fun onBorrowedCheckComplete(isBorrowedTitleExpired: Boolean)
}

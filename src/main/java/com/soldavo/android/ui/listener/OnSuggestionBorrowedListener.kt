package com.soldavo.android.ui.listener

import com.soldavo.android.bean.BorrowSuggestionResponse

/**
 * Told of the outcome of a post-play suggestion borrow (null when the borrow failed).
 */
interface OnSuggestionBorrowedListener {
    fun onSuggestionBorrowed(response: BorrowSuggestionResponse?)
}

/*
 * Holds an optional title, content id and message, each null by default.
 */
package com.soldavo.android.bean

data class BorrowSuggestionResponse(
    val title: Title? = null,
    val contentId: Long? = null,
    val message: String? = null
)

/*
 * Three non-null remaining-borrows messages: instant, flex and legacy.
 */
package com.soldavo.android.bean

data class LendingMessages(
        val instantBorrowsRemainingMessage: String,
        val flexBorrowsRemainingMessage: String,
        val legacyBorrowsRemainingMessage: String)

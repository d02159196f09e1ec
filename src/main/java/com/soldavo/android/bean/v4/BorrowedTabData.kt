/*
 * Bundles three untyped lists: lending messages, borrowed titles and history items.
 */
package com.soldavo.android.bean.v4

data class BorrowedTabData(val lendingMessages: List<Any>, val borrowedTitles: List<Any>, val historyItems: List<Any>)

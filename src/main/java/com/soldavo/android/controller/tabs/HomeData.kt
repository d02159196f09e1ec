package com.soldavo.android.controller.tabs

import com.soldavo.android.bean.BorrowedTitleListItem
import com.soldavo.android.bean.HomeLendingMessage
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.v4.HistoryTitleListItem

/**
 * The four sections of the home tab, as HomeTabControllerImpl loads them and HomeTab shows them.
 */
data class HomeData(
    val lendingMessages: List<HomeLendingMessage>,
    val enabledKinds: List<Kind>,
    val borrowedTitles: List<BorrowedTitleListItem>,
    val historyItems: List<HistoryTitleListItem>
)

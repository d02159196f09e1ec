package com.soldavo.android.controller.leanback

import com.soldavo.android.bean.leanback.SeeMoreTitle
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.fragment.leanback.LeanbackBrowseTitlesFragment

/** Loads the rows of one kind's browse page; each loaded row goes to the Callback. */
interface LeanbackBrowseController {
    fun onActive(callback: LeanbackBrowseTitlesFragment, kindId: Int)

    fun onInactive()

    interface Callback {
        fun onRowLoaded(rowTitleResourceId: Int, titles: List<TitleListItem>)

        fun onRowLoaded(newRowResourceId: Int, titles: List<TitleListItem>, seeMoreTitle: SeeMoreTitle)

        fun onNoRows()

        fun onAuthenticationError()

        fun onAppVersionError()
    }
}

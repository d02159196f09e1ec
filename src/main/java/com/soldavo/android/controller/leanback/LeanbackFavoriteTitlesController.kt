package com.soldavo.android.controller.leanback

import com.soldavo.android.bean.leanback.SeeMoreTitle
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.controller.Controller

/** Loads one row of favorites per enabled kind; onActive takes the Callback. */
interface LeanbackFavoriteTitlesController : Controller<Any?> {
    fun fetchData()

    interface Callback {
        fun onFavoriteTitlesLoaded(rowName: String, list: List<TitleListItem>?, seeMoreTitle: SeeMoreTitle?)

        fun onNoFavoriteTitles()

        fun onAuthenticationError()

        fun onAppVersionError()
    }
}

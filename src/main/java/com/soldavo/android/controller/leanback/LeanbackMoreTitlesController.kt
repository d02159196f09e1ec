package com.soldavo.android.controller.leanback

import com.soldavo.android.bean.v4.TitleListItem

/** Loads further pages of titles for a "see more" grid into the Callback. */
interface LeanbackMoreTitlesController {
    interface Callback {
        fun onMoreTitles(titles: List<TitleListItem>)

        fun onNoTitles()

        fun onAuthenticationError()

        fun onAppVersionError()
    }
}

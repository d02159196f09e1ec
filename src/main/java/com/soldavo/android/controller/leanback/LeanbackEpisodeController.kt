package com.soldavo.android.controller.leanback

import com.soldavo.android.view.leanback.EpisodeDetailView

/** Borrows one episode of a title for its episode view and reports back to the details screen. */
interface LeanbackEpisodeController {
    var leanbackTitleDetailsController: LeanbackTitleDetailsController?
    var callback: EpisodeDetailView?
    var contentIndex: Int

    fun isEpisodeBorrowed(): Boolean

    interface Callback {
        fun getStringFromResourceId(resId: Int): String

        fun onEpisodeBorrowFailed(message: String)

        fun onEpisodeBorrowSuccessful(message: String)
    }
}

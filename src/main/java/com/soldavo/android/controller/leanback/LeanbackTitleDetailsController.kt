package com.soldavo.android.controller.leanback

import android.content.Intent
import android.graphics.Bitmap
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.Title
import com.soldavo.android.controller.Controller

/**
 * Loads one title for the details screen, borrows and plays its contents and keeps its favorite
 * state; onActive takes the Callback. The episode controller reports a borrowed episode here.
 */
interface LeanbackTitleDetailsController : Controller<Any?> {
    fun onEpisodeBorrowed(episode: Content, position: Int)

    interface Callback {
        fun onTitleLoaded(title: Title)

        fun onTitleLoadFailed()

        fun onBitmapLoaded(bitmap: Bitmap)

        fun onTitleBorrowed(title: Title, message: String)

        fun onTitleBorrowFailed(error: String)

        fun onEpisodeBorrowed(episode: Content, position: Int)

        fun onFavoriteTitleUpdated(title: Title)

        fun onUpdateFavoriteFailed()

        fun onIntentToStartPlayback(intent: Intent)

        fun onTermsOfUseRequired()

        fun onError(errorMessage: String)
    }
}

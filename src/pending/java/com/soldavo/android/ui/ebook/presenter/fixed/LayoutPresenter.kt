package com.soldavo.android.ui.ebook.presenter.fixed

import android.widget.FrameLayout
import com.soldavo.android.audio.MediaPlayer
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation

interface LayoutPresenter {
    fun onCreate(container: FrameLayout, mediaPlayer: MediaPlayer, book: EBook, lastBookmarkIndex: Int)
    fun onResume(fromScreenOff: Boolean)
    fun onPause(disconnect: Boolean)
    fun onDestroy()
    fun onReset()
    fun getCurrentLocation(): LastLocation?
    fun setAutoPageTurns(enable: Boolean)
}

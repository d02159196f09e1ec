/*
 * Declares the calls a fixed-layout presenter must answer: creation with a container, an optional
 * media player, the book and a bookmark index, then the lifecycle steps, reset, the current
 * location and auto page turns.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.widget.FrameLayout
import com.soldavo.android.audio.MediaPlayer
import com.soldavo.android.bean.ebook.Ebook
import com.soldavo.android.bean.ebook.Location

interface LayoutPresenter {
    fun onCreate(container: FrameLayout, mediaPlayer: MediaPlayer?, book: Ebook, lastBookmarkIndex: Int)
    fun onResume(fromScreenOff: Boolean)
    fun onPause(disconnect: Boolean)
    fun onDestroy()
    fun onReset()
    fun getCurrentLocation(): Location?
    fun setAutoPageTurns(enable: Boolean)
}

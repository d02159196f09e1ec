/*
 * Settings for the fixed-layout reader: page size, orientation, reading direction, playback
 * options, and the spreads that setUp indexes.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

data class InitData(
    val initialIndex: Int,
    val title: String,
    val portrait: Boolean,
    val hasAudioCapabilities: Boolean,
    val layoutDirection: LayoutDirection,
    val autoPageTurns: Boolean,
    val playbackSpeed: PlaybackSpeed,
    val readerWidth: Int,
    val readerHeight: Int,
    val wideViewPort: Boolean,
    val spreads: ArrayList<Spread>
)

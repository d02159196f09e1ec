/*
 * Reports a new font size to the settings menu's callback only when the user lets go of the seek
 * bar. Moves during the drag send nothing.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.widget.SeekBar

class FontSizeSeekBarListener(
    private val ebookSettingsMenu: ReflowableEbookSettingsMenu,
    private val fontSizeSeekbar: SeekBar,
    private val minFontSize: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Progress is an offset from the minimum, so a minimum of 12 with progress 4 reports size
        // 16.
        ebookSettingsMenu.callback?.onEbookSettingsChanged(
            ReaderSettings(
                fontSize = minFontSize + fontSizeSeekbar.progress
            )
        )
    }
}

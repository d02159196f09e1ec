/*
 * Forwards brightness seek bar moves to a brightness updater while the user drags. When the drag
 * ends, it also reports the final value to the settings menu's callback.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.widget.SeekBar

class BrightnessSeekBarListener(
    private val updateScreenBrightness: ReflowableBookPresenterCallback,
    private val screenBrightnessSeekbar: SeekBar,
    private val ebookSettingsMenu: ReflowableEbookSettingsMenu
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // The live preview scales progress by 100, so progress 70 becomes 0.7.
        updateScreenBrightness(progress / 100f)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val brightness: Float = screenBrightnessSeekbar.progress / 100f
        updateScreenBrightness(brightness)
        ebookSettingsMenu.callback?.onScreenBrightnessChanged(brightness)
    }
}

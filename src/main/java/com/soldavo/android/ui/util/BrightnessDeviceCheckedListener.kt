package com.soldavo.android.ui.util

import android.widget.CompoundButton
import android.widget.SeekBar
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableBookPresenterCallback
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookSettingsMenu

/**
 * The "use device brightness" box of the reader settings menu. Checked hands brightness back to
 * the system (-1); unchecked applies the seek bar's value, e.g. progress 40 gives 0.4. The seek bar
 * is usable only while the box is unchecked.
 */
class BrightnessDeviceCheckedListener(
    private val seekBar: SeekBar,
    private val updateScreenBrightness: ReflowableBookPresenterCallback,
    private val settingsMenu: ReflowableEbookSettingsMenu
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        val brightness = if (isChecked) -1f else seekBar.progress / 100f
        updateScreenBrightness(brightness)
        seekBar.isEnabled = !isChecked
        settingsMenu.callback?.onScreenBrightnessChanged(brightness)
    }
}

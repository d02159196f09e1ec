/*
 * Turns a click on a switch into a one-field settings change for the menu's callback. The switch
 * state is read at click time.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.view.View
import androidx.appcompat.widget.SwitchCompat

class SwitchClickListener(
    private val ebookSettingsMenu: ReflowableEbookSettingsMenu,
    private val switch: SwitchCompat,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        ebookSettingsMenu.callback?.onEbookSettingsChanged(
            when (type) {
                0 -> ReaderSettings(
                    readerOrientation =
                    if (switch.isChecked) ReaderOrientation.VERTICAL
                    else ReaderOrientation.HORIZONTAL
                )
                else -> ReaderSettings(
                    doubleColumns = switch.isChecked
                )
            }
        )
    }
}

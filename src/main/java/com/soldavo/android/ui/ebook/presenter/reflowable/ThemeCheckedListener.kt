/*
 * Reports a theme change to the settings menu's callback each time the button's checked state
 * changes.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.widget.CompoundButton

class ThemeCheckedListener(
    private val ebookSettingsMenu: ReflowableEbookSettingsMenu,
    private val dark: Boolean
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        ebookSettingsMenu.callback?.onEbookSettingsChanged(
            ReaderSettings(
                theme = when {
                    isChecked -> Theme.SYSTEM
                    dark -> Theme.DARK
                    else -> Theme.LIGHT
                }
            )
        )
    }
}

/*
 * Starts the settings action mode when this switch is toggled, unless the mode is already visible.
 * The mode returned by startSupportActionMode is stored in currentActionMode.
 */
package com.soldavo.android.ui.fragment

import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentAutoBorrowHoldsCheckedListener(

    private val fragment: SettingsFragment

) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // buttonView and isChecked are ignored; only the mode's visibility decides.
        if (!fragment.actionMode.visible) {
            fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
        }
    }

}

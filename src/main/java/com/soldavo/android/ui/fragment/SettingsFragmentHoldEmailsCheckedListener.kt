/*
 * Any check change of this switch starts the fragment's support action mode unless it is already
 * visible. isChecked is never read.
 */
package com.soldavo.android.ui.fragment

import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentHoldEmailsCheckedListener(

    private val fragment: SettingsFragment

) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (!fragment.actionMode.visible) {
            fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
        }
    }

}

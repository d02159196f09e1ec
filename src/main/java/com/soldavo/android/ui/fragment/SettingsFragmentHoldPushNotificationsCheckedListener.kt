/*
 * Any toggle of this switch, on or off, starts the fragment's support action mode unless it is
 * already visible. The new checked state is ignored.
 */
package com.soldavo.android.ui.fragment

import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentHoldPushNotificationsCheckedListener(

    private val fragment: SettingsFragment

) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (!fragment.actionMode.visible) {
            fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
        }
    }

}

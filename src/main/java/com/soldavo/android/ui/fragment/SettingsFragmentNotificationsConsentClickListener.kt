/*
 * On a click of the notifications consent view, starts the fragment's support action mode unless
 * it is already visible, and keeps the result in currentActionMode.
 */
package com.soldavo.android.ui.fragment

import android.view.View

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentNotificationsConsentClickListener(

    private val fragment: SettingsFragment

) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (!fragment.actionMode.visible) {
            fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
        }
    }

}

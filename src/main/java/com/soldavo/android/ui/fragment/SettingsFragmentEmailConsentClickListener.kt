/*
 * On a click of the email consent view, starts the fragment's support action mode unless it is
 * already visible, and stores the returned mode in currentActionMode.
 */
package com.soldavo.android.ui.fragment

import android.view.View

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentEmailConsentClickListener(

    private val fragment: SettingsFragment

) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (!fragment.actionMode.visible) {
            fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
        }
    }

}

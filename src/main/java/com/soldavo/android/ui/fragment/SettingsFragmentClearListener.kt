/*
 * Click handler that empties the fragment's email field, first starting the fragment's support
 * action mode through the host activity unless that mode is already visible.
 */
package com.soldavo.android.ui.fragment

import android.view.View

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentClearListener(private val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!fragment.actionMode.visible) {
            fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
        }
        fragment.emailAddress.setText("")
    }
}

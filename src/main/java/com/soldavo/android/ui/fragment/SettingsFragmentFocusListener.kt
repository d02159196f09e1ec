/*
 * When the email field gains focus, marks it as the fragment's selected EditText, starts the
 * action mode if none is visible and clears the field's text. Losing focus does nothing.
 */
package com.soldavo.android.ui.fragment

import android.view.View

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentFocusListener(private val fragment: SettingsFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            fragment.selectedEditText = fragment.emailAddress
            if (!fragment.actionMode.visible) {
                fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
            }
            fragment.emailAddress.setText("")
        }
    }
}

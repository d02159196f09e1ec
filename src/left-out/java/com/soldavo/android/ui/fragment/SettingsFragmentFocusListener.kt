/*
 * Forwards every focus change, gained or lost, to SettingsFragment.onEditTextFocusChange with the
 * EditText and anchor view captured at construction.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.EditText

class SettingsFragmentFocusListener(

    private val text: EditText,
    private val anchor: View

) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        SettingsFragment.onEditTextFocusChange(this.anchor, this.text, view!!, hasFocus)
    }

}

/*
 * When the password field gains focus, records it as the selected EditText, starts the action mode
 * if needed and scrolls to the focused view's y position. Loss of focus is ignored.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentPasswordFocusListener(

    private val fragment: SettingsFragment,
    private val scrollView: ScrollView

) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            fragment.selectedEditText = fragment.password
            if (!fragment.actionMode.visible) {
                fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
            }

            // The !! only runs on focus gain, so a null view on focus loss is never dereferenced.
            val position = view!!.y.toInt()
            scrollView.scrollTo(0, position)
        }
    }

}

/*
 * On focus gain, records libraryPin as the selected field and starts the action mode if it is
 * hidden. It then scrolls to the focused view.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentLibraryPinFocusListener(

    private val fragment: SettingsFragment,
    private val scrollView: ScrollView

) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Losing focus leaves libraryPin as selectedEditText, since only gaining focus is
            // handled.
            fragment.selectedEditText = fragment.libraryPin
            if (!fragment.actionMode.visible) {
                fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
            }
            // A null view throws. The float y is truncated, so 88.9 becomes 88.
            val position = view!!.y.toInt()
            scrollView.scrollTo(0, position)
        }
    }

}

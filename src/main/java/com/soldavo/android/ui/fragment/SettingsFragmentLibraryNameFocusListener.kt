/*
 * When the library name field gains focus, makes it the selected EditText, scrolls to it, clears
 * its text, shows the library hint view, and starts the action mode if needed.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentLibraryNameFocusListener(

    private val fragment: SettingsFragment,
    private val scrollView: ScrollView

) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            fragment.selectedEditText = fragment.libraryName

            // Uses libraryName's own y rather than the y of the view passed in.
            val position = fragment.libraryName.y.toInt()
            scrollView.scrollTo(0, position)

            fragment.libraryName.setText("")
            fragment.libraryHintView.visibility = View.VISIBLE

            if (!fragment.actionMode.visible) {
                fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
            }
        }
    }

}

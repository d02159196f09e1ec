/*
 * On click, scrolls to the library name field, clears its text and shows the hint. It then resets
 * selectedLibrary and starts the action mode if it is not showing.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentLibraryNameClickListener(

    private val fragment: SettingsFragment,
    private val scrollView: ScrollView

) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Uses libraryName's own y, not the clicked view's y.
        val position = fragment.libraryName.y.toInt()
        scrollView.scrollTo(0, position)

        // Empty text and a visible hint leave the field ready for a new search.
        fragment.libraryName.setText("")
        fragment.libraryHintView.visibility = View.VISIBLE

        // Unlike the focus path, a click also clears selectedLibrary along with the typed name.
        fragment.selectedLibrary = null

        if (!fragment.actionMode.visible) {
            fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
        }
    }

}

/*
 * When the library card field gains focus, it is marked as the selected field and the action mode
 * is started if it is not showing. The scroll view is then scrolled to the focused view's y
 * position.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentLibraryCardFocusListener(

    private val fragment: SettingsFragment,
    private val scrollView: ScrollView

) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // This is set before the action mode starts, so selectedEditText already names
            // libraryCard at that point.
            fragment.selectedEditText = fragment.libraryCard
            if (!fragment.actionMode.visible) {
                fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
            }
            // The float y is truncated, so 240.6 scrolls to 240; a null view throws.
            val position = view!!.y.toInt()
            scrollView.scrollTo(0, position)
        }
    }

}

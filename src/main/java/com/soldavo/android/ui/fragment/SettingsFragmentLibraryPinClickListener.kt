/*
 * On click, starts the action mode if it is not showing, then scrolls to the clicked view's y.
 * selectedEditText is not changed.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentLibraryPinClickListener(

    private val fragment: SettingsFragment,
    private val scrollView: ScrollView

) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The visible check keeps repeated clicks from starting a second mode.
        if (!fragment.actionMode.visible) {
            fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
        }

        // Scrolls on every click, even when the action mode was already showing.
        val position = view!!.y.toInt()
        scrollView.scrollTo(0, position)
    }

}

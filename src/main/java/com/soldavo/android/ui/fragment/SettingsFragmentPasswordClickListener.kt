/*
 * On click, starts the action mode if it is hidden, then scrolls to the clicked view's y.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentPasswordClickListener(

    private val fragment: SettingsFragment,
    private val scrollView: ScrollView

) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Reuses the existing mode while it is visible.
        if (!fragment.actionMode.visible) {
            fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
        }

        // This scrolls on every click and leaves selectedEditText unchanged.
        val position = view!!.y.toInt()
        scrollView.scrollTo(0, position)
    }

}

/*
 * On a library card click, starts the action mode if it is not visible, then scrolls the
 * ScrollView vertically to the clicked view's y position.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

class SettingsFragmentLibraryCardClickListener(

    private val fragment: SettingsFragment,
    private val scrollView: ScrollView

) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (!fragment.actionMode.visible) {
            fragment.currentActionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(fragment.actionMode)
        }

        // y includes translation and is truncated toward zero, so 240.7 becomes 240.
        val position = view!!.y.toInt()
        scrollView.scrollTo(0, position)
    }

}

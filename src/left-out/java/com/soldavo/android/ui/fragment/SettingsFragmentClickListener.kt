/*
 * Routes view clicks to one of four static handlers on SettingsFragment, picked by the classId
 * fixed at construction.
 */
package com.soldavo.android.ui.fragment

import android.view.View

class SettingsFragmentClickListener(
    private val fragment: SettingsFragment,
    private val classId: Int

) : View.OnClickListener {

    // Dispatches to the fragment handler selected by classId
    override fun onClick(view: View?) {
        // Ids 0 to 2 map directly; every other value, negatives included, goes to onSettingClick3,
        // and a null view throws at the !!.
        when (classId) {
            0 -> SettingsFragment.onSettingClick0(fragment, view!!)
            1 -> SettingsFragment.onSettingClick1(fragment, view!!)
            2 -> SettingsFragment.onSettingClick2(fragment, view!!)
            else -> SettingsFragment.onSettingClick3(fragment, view!!)
        }
    }

}

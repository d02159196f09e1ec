/*
 * Forwards a compound button's checked-state change to one of two static handlers on
 * RegistrationConnectToLibraryFragment by classId: 0 picks onCheckedChangedOne, and any other
 * value picks onCheckedChangedTwo.
 */
package com.soldavo.android.ui.fragment

import android.widget.CompoundButton

class RegistrationConnectToLibraryFragmentCheckedChangeListener(val fragment: RegistrationConnectToLibraryFragment, val classId: Int) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        when (classId) {
            0 -> RegistrationConnectToLibraryFragment.onCheckedChangedOne(fragment, compoundButton, isChecked)
            else -> RegistrationConnectToLibraryFragment.onCheckedChangedTwo(fragment, compoundButton, isChecked)
        }
    }
}

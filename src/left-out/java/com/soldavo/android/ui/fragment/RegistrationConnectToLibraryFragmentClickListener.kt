/*
 * Routes clicks to one of three static handlers on RegistrationConnectToLibraryFragment by
 * classId: 0 to onClickOne, 1 to onClickTwo, and every other value, negatives included, to
 * onClickThree.
 */
package com.soldavo.android.ui.fragment

import android.view.View

class RegistrationConnectToLibraryFragmentClickListener(val fragment: RegistrationConnectToLibraryFragment, val classId: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (classId) {
            0 -> RegistrationConnectToLibraryFragment.onClickOne(fragment, view)
            1 -> RegistrationConnectToLibraryFragment.onClickTwo(fragment, view)
            else -> RegistrationConnectToLibraryFragment.onClickThree(fragment, view)
        }
    }
}

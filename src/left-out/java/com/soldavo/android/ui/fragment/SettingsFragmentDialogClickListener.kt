/*
 * Routes dialog button clicks to one of seven static handlers on SettingsFragment or
 * RegistrationConnectToLibraryFragment, chosen by classId. The fragment is held as BaseFragment
 * and cast to the handler's class only when a click arrives, and which is passed through
 * unchanged.
 */
package com.soldavo.android.ui.fragment

import android.content.DialogInterface

class SettingsFragmentDialogClickListener(

    private val fragment: BaseFragment,
    private val classId: Int

) : DialogInterface.OnClickListener {

    // Dispatches to the dialog handler selected by classId
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Id 0 needs a SettingsFragment, while 1 to 5 and every other value need a
        // RegistrationConnectToLibraryFragment, or the cast throws ClassCastException. A null
        // dialog also throws at the !!.
        when (classId) {
            0 -> SettingsFragment.onDialogClick(fragment as SettingsFragment, dialog!!, which)
            1 -> RegistrationConnectToLibraryFragment.onConnectDialogClick1(fragment as RegistrationConnectToLibraryFragment, dialog!!, which)
            2 -> RegistrationConnectToLibraryFragment.onConnectDialogClick2(fragment as RegistrationConnectToLibraryFragment, dialog!!, which)
            3 -> RegistrationConnectToLibraryFragment.onConnectDialogClick3(fragment as RegistrationConnectToLibraryFragment, dialog!!, which)
            4 -> RegistrationConnectToLibraryFragment.onConnectDialogClick4(fragment as RegistrationConnectToLibraryFragment, dialog!!, which)
            5 -> RegistrationConnectToLibraryFragment.onConnectDialogClick5(fragment as RegistrationConnectToLibraryFragment, dialog!!, which)
            else -> RegistrationConnectToLibraryFragment.onConnectDialogClick6(fragment as RegistrationConnectToLibraryFragment, dialog!!, which)
        }
    }

}

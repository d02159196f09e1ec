/*
 * Serves as the base for registration screens, holding an optional callback, a required back
 * handler and never-null arguments.
 */
package com.soldavo.android.ui.fragment

import android.os.Bundle

import com.soldavo.android.controller.registration.RegistrationController
import com.soldavo.android.ui.registration.RegistrationCallback

abstract class RegistrationFragment : BaseFragment() {

    abstract fun onBackButtonSelected(controller: RegistrationController)

    var callback: RegistrationCallback? = null

    /**
     * Extracts the arguments from the fragment
     */
    val fragmentArguments: Bundle get() =
        if (arguments == null) {
            // With no arguments set, callers get an empty bundle instead of null.
            Bundle()
        } else {
            requireArguments()
        }
}

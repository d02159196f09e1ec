package com.soldavo.android.controller.registration

import com.soldavo.android.controller.ActivityLifecycleProvider

interface ConfirmationAdapter {

    val activityLifecycleProvider: ActivityLifecycleProvider
    /**
     * Exposed so the host can pause the controller.
     */
    val confirmationController: ConfirmationController
    fun onSignUpConfirmed()

}

package com.soldavo.android.controller.registration

import androidx.appcompat.app.ActionBar

import com.soldavo.android.controller.ActivityLifecycleProvider

interface SignUpAdapter {

    val activityLifecycleProvider: ActivityLifecycleProvider
    /**
     * Nullable: the host may have no action bar.
     */
    val supportActionBar: ActionBar?
    val locationProvider: LocationAdapter
    val signUpController: SignUpController
    fun onSignUpComplete()

}

/*
 * Supplies the sign-up screen with its context, lifecycle hooks, action bar, a LocationAdapter and
 * its SignUpController, and is told when sign-up completes.
 */
package com.soldavo.android.controller.registration

import android.content.Context

import androidx.appcompat.app.ActionBar

import com.soldavo.android.controller.ActivityLifecycleProvider

interface SignUpAdapter {

    val context: Context
    val activityLifecycleProvider: ActivityLifecycleProvider
    fun getSupportActionBar(): ActionBar?
    val locationProvider: LocationAdapter
    val signUpController: SignUpController
    fun onSignUpComplete()

}

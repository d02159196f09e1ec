/*
 * Supplies the confirmation screen with its context, lifecycle hooks and controller, and is told
 * when sign-up is confirmed.
 */
package com.soldavo.android.controller.registration

import android.content.Context

import com.soldavo.android.controller.ActivityLifecycleProvider

interface ConfirmationAdapter {

    val context: Context
    val activityLifecycleProvider: ActivityLifecycleProvider
    val confirmationController: ConfirmationController
    fun onSignUpConfirmed()

}

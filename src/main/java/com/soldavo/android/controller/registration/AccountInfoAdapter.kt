/*
 * Supplies the account-info screen with its context, lifecycle hooks, controller and action bar,
 * and is told when account details validate or sign-up completes.
 */
package com.soldavo.android.controller.registration

import android.content.Context

import androidx.appcompat.app.ActionBar

import com.soldavo.android.controller.ActivityLifecycleProvider

interface AccountInfoAdapter {

    val context: Context
    val activityLifecycleProvider: ActivityLifecycleProvider
    val accountInfoController: AccountInfoController
    val supportActionBar: ActionBar?

    fun onAccountInfoValidated()
    fun onSignUpComplete()

}

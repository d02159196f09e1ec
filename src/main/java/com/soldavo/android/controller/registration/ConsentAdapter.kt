/*
 * Supplies the consent screen with its lifecycle hooks, controller and action bar, and is told
 * when consent is chosen or sign-up completes.
 */
package com.soldavo.android.controller.registration

import androidx.appcompat.app.ActionBar

import com.soldavo.android.controller.ActivityLifecycleProvider

interface ConsentAdapter {

    val activityLifecycleProvider: ActivityLifecycleProvider
    val consentController: ConsentController
    val supportActionBar: ActionBar?
    fun onConsentSelected()
    fun onSignUpComplete()

}

package com.soldavo.android.controller.registration

import androidx.appcompat.app.ActionBar

import com.soldavo.android.controller.ActivityLifecycleProvider

interface LoadLibraryAdapter {

    val activityLifecycleProvider: ActivityLifecycleProvider
    /**
     * Nullable: the host may not have an action bar.
     */
    val supportActionBar: ActionBar?
    val locationProvider: LocationAdapter
    fun onLibrarySelected()

}

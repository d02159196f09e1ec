/*
 * Supplies the library-selection screen with its context, controller, lifecycle hooks, action bar
 * and a LocationAdapter, and is told when a library is chosen.
 */
package com.soldavo.android.controller.registration

import android.content.Context

import androidx.appcompat.app.ActionBar

import com.soldavo.android.controller.ActivityLifecycleProvider

interface LoadLibraryAdapter {

    val context: Context
    val loadLibraryController: LoadLibraryController
    val activityLifecycleProvider: ActivityLifecycleProvider
    fun getSupportActionBar(): ActionBar?
    val locationProvider: LocationAdapter
    fun onLibrarySelected()

}

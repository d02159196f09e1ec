/*
 * Checks on an IO coroutine whether the signed-in user's library, or its holds or title-request
 * settings, changed since the previous check, and reports the result to the callback on the main
 * thread. A blank auth token skips all work. Otherwise the two preferences are read, the
 * authentication manager syncs, and both are read again. Only then are they compared with the
 * last-seen values kept in the three instance fields.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.DefaultFrameworkService
import com.soldavo.android.service.Framework

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyHooplaControllerImpl : MyHooplaController {
    var callback: MyHooplaController.Callback? = null
    private val frameworkService: DefaultFrameworkService = DefaultFrameworkService.instance
    private val authenticationManager = DefaultFrameworkService.authenticationManager
    private val userPreferencesDao = Framework.instance.userPreferencesDataStore
    /**
     * Starting at -1 with both flags false means the first successful check reports a change,
     * unless the synced library id is also -1 and both settings are false.
     */
    private var currentLibraryId: Long = -1
    private var currentHoldsEnabledState: Boolean = false
    private var currentTitleRequestsEnabledState: Boolean = false

    override fun checkIfLibraryChanged() {
        CoroutineScope(Dispatchers.IO).launch {
            if (Framework.instance.user.authToken.isBlank()) {
                // user is not logged in
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onCheckIfLibraryChanged(false, true, true)
                }
                return@launch
            }

            // These pre-sync values are what the failure path reports if the sync or the later
            // reads throw.
            var holdsEnabledState: Boolean = userPreferencesDao.internalGetBooleanValueForColumn("holds_enabled")
            var titleRequestsEnabledState = userPreferencesDao.getRequestsEnabled()
            try {
                // sync the latest settings
                authenticationManager.sync()
                // get the new global settings
                holdsEnabledState = userPreferencesDao.internalGetBooleanValueForColumn("holds_enabled")
                titleRequestsEnabledState = userPreferencesDao.getRequestsEnabled()
                // check the new settings against the saved settings
                val newLibraryId: Long = Framework.instance.user.libraryId.toLong()
                // The comparison and the overwrite share one lock on the controller, so
                // overlapping checks cannot interleave between reading and replacing the saved
                // state.
                val libraryChanged: Boolean = synchronized(this@MyHooplaControllerImpl) {
                    val changed: Boolean = currentLibraryId != newLibraryId
                            || currentHoldsEnabledState != holdsEnabledState
                            || currentTitleRequestsEnabledState != titleRequestsEnabledState

                    // save the new library id and settings state
                    currentLibraryId = newLibraryId
                    currentHoldsEnabledState = holdsEnabledState
                    currentTitleRequestsEnabledState = titleRequestsEnabledState
                    changed
                }

                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onCheckIfLibraryChanged(
                        libraryChanged,
                        holdsEnabledState,
                        titleRequestsEnabledState
                    )
                }

            } catch (th: Throwable) {
                // Any throwable reports no change, together with whichever preference values were
                // last read.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onCheckIfLibraryChanged(
                        false,
                        holdsEnabledState,
                        titleRequestsEnabledState
                    )
                }
            }
        }
    }
}

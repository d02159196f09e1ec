/*
 * Controller for the bottom navigation screen; its one action clears the HTTP cache on a
 * background thread.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.DefaultFrameworkService
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GenericBottomNavigationControllerImpl : Controller<GenericBottomNavigationController.Callback> {

    val userPreferencesDao: PostPlayInfoTableHelper = Framework.instance.userPreferencesDataStore

    fun setKidsModelEnabled() {
        // Runs on the IO dispatcher without waiting, and any failure while deleting the cache is
        // ignored.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                DefaultFrameworkService.deleteHTTPCache()
            } catch (e: Throwable) {
                // ignore
            }
        }
    }
}

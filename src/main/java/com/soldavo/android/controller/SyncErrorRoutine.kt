/*
 * Passes the generic error string to the callback's sync-error handler, if a callback is set.
 */
package com.soldavo.android.controller

import com.soldavo.android.R

suspend fun HomeControllerImpl.syncErrorRoutine() {
    callback?.run {
        val message = frameworkService.getString(R.string.generic_error)
        onSyncError(message)
    }
}

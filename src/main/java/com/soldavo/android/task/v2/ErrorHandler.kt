/*
 * Callbacks ControllerWSTask uses for 401 responses and app-version errors.
 */
package com.soldavo.android.task.v2

interface ErrorHandler {
    fun onAuthenticationError()

    fun onAppVersionError(errorMessage: String)
}

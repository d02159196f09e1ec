/*
 * Reports a failed terms-of-use review to the callback as a generic error.
 */
package com.soldavo.android.controller

suspend fun HomeControllerImpl.reviewTermsOfUseErrorRoutine() {
    callback?.onGenericError(false)
}

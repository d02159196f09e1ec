/*
 * Pairs success and failure data; an omitted slot defaults to empty strings and NONE.
 */
package com.soldavo.android.bean

data class RegistrationResult(
        val successData: RegistrationSuccess = RegistrationSuccess("", "", "", ""),
        val failureData: RegistrationFailure = RegistrationFailure("", RegistrationErrorType.NONE)
)

/*
 * Immutable failure details: a message plus its RegistrationErrorType category.
 */
package com.soldavo.android.bean

data class RegistrationFailure(val errorMessage: String, val errorType: RegistrationErrorType)

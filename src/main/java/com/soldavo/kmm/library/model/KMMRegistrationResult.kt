/*
 * A registration result is either Success, with a token and three message strings, or Error.
 */
package com.soldavo.kmm.library.model

sealed class KMMRegistrationResult {
    data class Success(
        val borrowMessage: String,
        val kindMessage: String,
        val token: String,
        val supportMessage: String
    ) : KMMRegistrationResult()

    /**
     * Pairs the error text with a KMMRegistrationErrorType.
     */
    data class Error(
        val errorMessage: String,
        val errorType: KMMRegistrationErrorType
    ) : KMMRegistrationResult()
}

/*
 * Registration outcome as a closed set: either Success or Error.
 */
package o.com.soldavo.kmm.library.model

sealed class KMMRegistrationResult {

    data class Success(
        val borrowMessage: String,
        val kindMessage: String,
        val token: String,
        val supportMessage: String
    ) : KMMRegistrationResult()

    /**
     * Error pairs a message text with a KMMRegistrationErrorType.
     */
    data class Error(
        val errorMessage: String,
        val errorType: KMMRegistrationErrorType
    ) : KMMRegistrationResult()

}

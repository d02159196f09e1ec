/*
 * Pairs an authentication status with a message, defaulting to UNKNOWN_ERROR.
 */
package com.soldavo.android.auth

data class `AuthenticationManager$Response`(
    val status: `AuthenticationManager$Status` = `AuthenticationManager$Status`.UNKNOWN_ERROR,
    val message: String = ""
) {
    /**
     * Prints the short name "Response" rather than the backticked class name.
     */
    override fun toString(): String = "Response(status=$status, message=$message)"
}

/*
 * Holds account identity, token and library details; the defaults build an empty user that isValid
 * rejects.
 */
package o.com.soldavo.android.bean.v4

/**
 * isValid ignores the card, the country and both flags.
 */
data class User(
    val userId: String = "",
    val email: String = "",
    val authToken: String = "",
    val patronId: Long = -1,
    val libraryId: Long = -1,
    val libraryName: String = "",
    val libraryCard: String = "",
    val libraryCountryId: Long = -1,
    val isProvisionalPatron: Boolean = false,
    val isAccountLocked: Boolean = false
) {

    // -1 marks an id that has not been set
    val isValid: Boolean
        get() = userId.isNotBlank() && authToken.isNotBlank() && patronId != -1L && libraryId != -1L

}

/*
 * Sealed, so a when over the result covers both cases without else.
 */
package com.soldavo.android.bean

sealed class TermsOfUseActivationStatusResult {

    /**
     * Every field is nullable, so a Success may carry nothing.
     */
    data class Success(val result: TermsOfUseActivationStatusResultType?,
                       val termsOfUseStatus: TermsOfUseStatus?,
                       val docId: Long?,
                       val message: String?)
        : TermsOfUseActivationStatusResult()

    data object DefaultError : TermsOfUseActivationStatusResult()
}

/*
 * Represents a terms-of-use status lookup as either a detailed success or a bare failure.
 */
package com.soldavo.android.bean

sealed class TermsStatusResult {
    data class Success(
        val promptRequired: Boolean,
        val docId: Long,
        val reason: TermsOfUseReason,
        val document: String,
        val termsOfUseStatus: TermsOfUseStatus,
        val canReactivate: Boolean,
    ) : TermsStatusResult() {
        /**
         * Uses an empty title and turns docId into text, so 42 gives "42".
         */
        fun toWebContent(): WebContent = WebContent(document, "", docId.toString())
    }

    data object Failure : TermsStatusResult()

    /**
     * Failure always yields false here and in isAccountLocked.
     */
    fun isPromptRequired() = this is Success && promptRequired

    fun isAccountLocked() = this is Success && termsOfUseStatus == TermsOfUseStatus.LOCKED
}

/*
 * Converts a raw status string to an enum constant, ignoring case, and returns UNKNOWN for null or
 * unrecognised input instead of throwing.
 */
package com.soldavo.android.bean

enum class TermsOfUseActivationStatusType {
    ACTIVE,
    LOCKED,
    UNKNOWN;

    companion object {
        fun from(value: String?): TermsOfUseActivationStatusType = try {
            TermsOfUseActivationStatusType.valueOf(value?.uppercase() ?: "")
        } catch (t: Throwable) {
            TermsOfUseActivationStatusType.UNKNOWN
        }
    }
}

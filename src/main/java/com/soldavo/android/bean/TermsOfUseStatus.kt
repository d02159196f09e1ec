/*
 * Maps terms-of-use status strings onto account states.
 */
package com.soldavo.android.bean

enum class TermsOfUseStatus {
    ACTIVE,
    LOCKED,
    UNKNOWN,
    ;

    companion object {
        fun fromString(status: String?): TermsOfUseStatus {
            return try {
                // Null or unrecognised input throws, so it falls back to UNKNOWN; for example,
                // "locked" gives LOCKED.
                valueOf(status!!.uppercase())
            } catch (_: Throwable) {
                UNKNOWN
            }
        }
    }
}

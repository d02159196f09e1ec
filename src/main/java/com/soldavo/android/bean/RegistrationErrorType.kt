/*
 * Enumerates the kinds of registration failure; NONE stands for no error and is also the parsing
 * fallback.
 */
package com.soldavo.android.bean

import java.util.Locale

enum class RegistrationErrorType {

    NONE,
    ILS_ERROR,
    CARD_PIN_ERROR,
    LIBRARY_ERROR,
    CARD_EXISTS_ERROR,
    POLICY_ERROR,
    PROVISIONAL_ERROR,
    EMAIL_PASSWORD_MISSING_ERROR,
    PATRON_EXISTS_ERROR;

    companion object {
        /**
         * Matching ignores case through US-locale uppercasing, so "card_pin_error" yields
         * CARD_PIN_ERROR; an unknown name yields NONE.
         */
        fun from(string: String): RegistrationErrorType {
            return try {
                valueOf(string.uppercase(Locale.US))
            } catch (t: Throwable) {
                NONE
            }
        }

    }
}

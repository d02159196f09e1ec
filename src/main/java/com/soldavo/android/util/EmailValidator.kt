package com.soldavo.android.util

import org.apache.commons.validator.routines.EmailValidator as CommonsEmailValidator

/**
 * Checks the form of an email address before sign-in, registration and password reset send it;
 * hands on to commons-validator's EmailValidator.
 */
class EmailValidator private constructor() {

    fun isValid(email: String?): Boolean = CommonsEmailValidator.getInstance().isValid(email)

    companion object {
        @JvmField
        val EMAIL_VALIDATOR = EmailValidator()

        fun isValid(email: String?): Boolean = EMAIL_VALIDATOR.isValid(email)
    }
}

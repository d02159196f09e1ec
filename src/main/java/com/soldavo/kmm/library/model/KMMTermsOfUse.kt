/*
 * One terms-of-use record with id, versions, status, effective date and document, all non-null.
 */
package com.soldavo.kmm.library.model

data class KMMTermsOfUse(
    val id: Long,
    val termsVersion: String,
    val status: String,
    val majorVersion: Long,
    val minorVersion: Long,
    val majorUpdate: Boolean,
    val effectiveDate: String,
    val document: String
)

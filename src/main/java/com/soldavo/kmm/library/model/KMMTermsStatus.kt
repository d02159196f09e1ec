/*
 * Terms status with prompt and reactivation flags, document id and text, date, and typed reason
 * and status.
 */
package com.soldavo.kmm.library.model

data class KMMTermsStatus(
    val promptRequired: Boolean,
    val docId: Long,
    val reason: KMMTermsOfUseReasonType,
    val document: String,
    val effectiveDate: String,
    val termsOfUseStatus: KMMTermsOfUseStatusType,
    val canReactivate: Boolean,
)

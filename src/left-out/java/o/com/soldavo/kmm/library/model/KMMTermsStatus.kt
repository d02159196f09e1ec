/*
 * Terms state with a prompt flag, a reason, a status type, the document and a reactivation flag.
 */
package o.com.soldavo.kmm.library.model

data class KMMTermsStatus(
    val promptRequired: Boolean,
    val docId: Long,
    val reason: KMMTermsOfUseReasonType,
    val document: String,
    val effectiveDate: String,
    val termsOfUseStatus: KMMTermsOfUseStatusType,
    val canReactivate: Boolean
)

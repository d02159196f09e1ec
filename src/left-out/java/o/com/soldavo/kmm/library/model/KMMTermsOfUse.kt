/*
 * Immutable terms document record with string and major/minor versions, status and effective date.
 */
package o.com.soldavo.kmm.library.model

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

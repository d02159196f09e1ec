/*
 * The outer class only namespaces Success, whose every field may be null.
 */
package o.com.soldavo.kmm.library.model

class KMMTermsOfUseActivationStatusResult {

    data class Success(
        val result: String?,
        val docId: Long?,
        val termsOfUseStatus: String?,
        val message: String?,
        val timeStamp: String?
    )

}

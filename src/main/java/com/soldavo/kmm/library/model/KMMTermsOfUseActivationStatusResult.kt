/*
 * Only the nested Success holds data, and every one of its fields may be null.
 */
package com.soldavo.kmm.library.model

class KMMTermsOfUseActivationStatusResult {
    data class Success(
        val result: String?,
        val docId: Long?,
        val termsOfUseStatus: String?,
        val message: String?,
        val timeStamp: String?
    )
}

/*
 * Represents an OK response that carries a payload, an error flag and a message, with equality and
 * hashing over those three fields so two responses compare by content.
 */
package o.com.soldavo.android.webservices

class OkWithDataResponse(
    val exceptionMessage: String,
    val data: Any?,
    val hasErrors: Boolean
) : GenericResponse(ResponseStatus.OK) {
    /**
     * Shortcut for a plain successful payload: the message is empty and hasErrors is false.
     */
    constructor(data: Any?) : this("", data, false)

    override fun toString() = "OkWithDataResponse" +
            "(data=$data" +
            ", hasErrors=$hasErrors" +
            ", exceptionMessage=$exceptionMessage)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The safe cast doubles as the type check, so null or any other type returns false.
        val messageWithDataResponse = other as? OkWithDataResponse ?: return false
        if (data != messageWithDataResponse.data) return false
        if (hasErrors != messageWithDataResponse.hasErrors) return false
        if (exceptionMessage != messageWithDataResponse.exceptionMessage) return false
        return true
    }

    override fun hashCode(): Int {
        var dataHashCode = data?.hashCode() ?: 0
        // Combines data, then hasErrors, then exceptionMessage with multiplier 31, matching the
        // fields equals compares; null data counts as 0.
        val hasErrorsHashCode = (dataHashCode * 31) + hasErrors.hashCode()
        dataHashCode = hasErrorsHashCode * 31
        return dataHashCode + exceptionMessage.hashCode()
    }
}

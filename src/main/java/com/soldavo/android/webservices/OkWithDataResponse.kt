/*
 * Success response with status OK wrapping a payload, an exception message and an error flag, with
 * hand-written equality, hashing and printing over those three fields.
 */
package com.soldavo.android.webservices

class OkWithDataResponse<out T>(
    val exceptionMessage: String,
    val data: T,
    val hasErrors: Boolean
) : GenericResponse(ResponseStatus.OK) {

    /**
     * Plain success: empty message and no errors.
     */
    constructor(data: T) : this("", data, false)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OkWithDataResponse<*>) return false
        if (data != other.data) return false
        if (hasErrors != other.hasErrors) return false
        return exceptionMessage == other.exceptionMessage
    }

    override fun hashCode(): Int {
        // A null payload hashes to 0; null data, false and an empty message give (0*31+1237)*31+0
        // = 38347.
        var result = data?.hashCode() ?: 0
        result = result * 31 + hasErrors.hashCode()
        return result * 31 + exceptionMessage.hashCode()
    }

    override fun toString(): String =
        "OkWithDataResponse(data=$data, hasErrors=$hasErrors, exceptionMessage=$exceptionMessage)"
}

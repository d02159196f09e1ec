/*
 * Pairs a non-null error string with the ErrorResponseAction that goes with it.
 */
package com.soldavo.android.bean

data class ErrorResponse(
        val error: String,
        val action: ErrorResponseAction)

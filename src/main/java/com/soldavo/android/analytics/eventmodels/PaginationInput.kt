/*
 * Carries a page and a page size as strings, either of which may be null.
 */
package com.soldavo.android.analytics.eventmodels

data class PaginationInput(
    val page: String?,
    val pageSize: String?
)

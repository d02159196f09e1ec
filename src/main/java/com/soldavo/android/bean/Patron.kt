package com.soldavo.android.bean

/**
 * A patron as the legacy REST calls (PUT /patrons) and the older preferences store give it.
 */
data class Patron(val id: Long, val libraryId: Long, val isProvisional: Boolean)

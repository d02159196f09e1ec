/*
 * Immutable record of an id, a name and a parent flag, compared by value across all three fields.
 */
package com.soldavo.kmm.library.model

data class KMMBisacSummary(
    val id: String,
    val name: String,
    val parent: Boolean
)

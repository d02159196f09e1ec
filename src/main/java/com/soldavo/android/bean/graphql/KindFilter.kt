/*
 * Pairs a display label with a Long value, forming one kind filter option.
 */
package com.soldavo.android.bean.graphql

data class KindFilter(
    val label: String,
    val value: Long,
)

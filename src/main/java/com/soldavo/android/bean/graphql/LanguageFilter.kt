/*
 * Pairs a display label with a Long value, forming one language filter option.
 */
package com.soldavo.android.bean.graphql

data class LanguageFilter(
    val label: String,
    val value: Long,
)

/*
 * Pairs a display label with a DateRange value, forming one date filter option.
 */
package com.soldavo.android.bean.graphql

data class DateFilter(
    val label: String,
    val value: DateRange,
)

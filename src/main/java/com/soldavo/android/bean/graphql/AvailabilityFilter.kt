/*
 * Pairs a display label with an AvailabilityType value, forming one availability filter option.
 */
package com.soldavo.android.bean.graphql

data class AvailabilityFilter(
    val label: String,
    val value: AvailabilityType,
)

/*
 * Holds a library's patron feature switches and its default availability filter, which is stored
 * as a plain String.
 */
package com.soldavo.android.bean.graphql

data class PatronLibrarySettings(
    val defaultAvailabilityFilter: String,
    val enableEST: Boolean,
    val enableHolds: Boolean,
    val enablePPU: Boolean,
    val enableTitleRequests: Boolean,
)

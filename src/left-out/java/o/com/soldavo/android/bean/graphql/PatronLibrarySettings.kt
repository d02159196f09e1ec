/*
 * Four feature flags plus the default availability filter, kept as a raw String.
 */
package o.com.soldavo.android.bean.graphql

data class PatronLibrarySettings(
    val defaultAvailabilityFilter: String,
    val enableEST: Boolean,
    val enableHolds: Boolean,
    val enablePPU: Boolean,
    val enableTitleRequests: Boolean
)

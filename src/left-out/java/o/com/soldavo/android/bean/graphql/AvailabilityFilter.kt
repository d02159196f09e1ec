/*
 * Pairs a display label with an AvailabilityType value; equality compares both.
 */
package o.com.soldavo.android.bean.graphql

data class AvailabilityFilter(val label: String, val value: AvailabilityType)

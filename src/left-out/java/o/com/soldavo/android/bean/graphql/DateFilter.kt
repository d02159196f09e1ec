/*
 * Pairs a display label with a DateRange value; equality compares both.
 */
package o.com.soldavo.android.bean.graphql

data class DateFilter(val label: String, val value: DateRange)

/*
 * Pairs a display label with a Long value for one kind option.
 */
package o.com.soldavo.android.bean.graphql

data class KindFilter(val label: String, val value: Long)

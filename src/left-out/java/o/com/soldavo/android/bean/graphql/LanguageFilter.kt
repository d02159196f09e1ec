/*
 * Pairs a display label with a Long value for one language option.
 */
package o.com.soldavo.android.bean.graphql

data class LanguageFilter(val label: String, val value: Long)

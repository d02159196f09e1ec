/*
 * Holds one labelled filter's options; `selectedIndex` and `expanded` are mutable, and changing
 * them changes equality.
 */
package o.com.soldavo.android.bean.graphql.v2

data class Filter(
        val label: String,
        val type: FilterType,
        val values: List<FilterValue>,
        var selectedIndex: Int,
        var expanded: Boolean
)

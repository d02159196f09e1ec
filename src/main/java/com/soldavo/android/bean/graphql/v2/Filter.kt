package com.soldavo.android.bean.graphql.v2

/**
 * selectedIndex and expanded are mutable yet included in equals/hashCode, so changing them changes
 * equality.
 */
data class Filter(val label: String, val type: FilterType, val values: List<FilterValue>, var selectedIndex: Int, var expanded: Boolean)

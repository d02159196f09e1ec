package com.soldavo.android.bean.graphql.v2

/**
 * selectedIndex and expanded are mutable yet included in equals/hashCode, so changing them changes
 * equality. A mandatory filter is one the patron can't clear.
 */
data class Filter(val label: String, val type: FilterType, val values: List<FilterValue>, var selectedIndex: Int, var expanded: Boolean = false, val mandatory: Boolean = false)

/*
 * Holds the found count, the TitleListItem hits and a mutable map of FilterGroup per
 * AggregationLabel, all empty by default.
 */
package com.soldavo.android.bean.graphql

import com.soldavo.android.bean.v4.TitleListItem

data class SearchResult(
    val found: Int = 0,
    val aggregations: MutableMap<AggregationLabel, FilterGroup> = mutableMapOf(),
    val hits: List<TitleListItem> = emptyList()
)

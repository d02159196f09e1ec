/*
 * Groups filters under a fixed label, with an expanded flag that starts collapsed and can be
 * toggled later.
 */
package com.soldavo.android.bean.graphql

data class FilterGroup(
    val label: String = "",
    var expanded: Boolean = false,
    var filters: List<Filter> = emptyList()
)

/*
 * Carries search criteria with paging and order: from defaults to 0, size to 20, and sort to
 * Sort.NONE.
 */
package com.soldavo.android.bean.graphql

import java.io.Serializable

data class SearchQuery(
    val criteria: SearchCriteria,
    val from: Int = 0,
    val size: Int = 20,
    val sort: Sort = Sort.NONE
) : Serializable

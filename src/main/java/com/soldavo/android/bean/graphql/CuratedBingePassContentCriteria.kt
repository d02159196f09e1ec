/*
 * Carries the inputs for a curated binge-pass content query; kindName is the only nullable field,
 * so every other criterion must be supplied.
 */
package com.soldavo.android.bean.graphql

import com.soldavo.android.bean.KindName

data class CuratedBingePassContentCriteria(
    val audience: Audience,
    val bingePassId: Long,
    val displayDateRange: DateRange,
    val kindName: KindName?,
    val pagination: SearchPagination,
    val q: String,
    val releaseDateRange: DateRange,
    val sort: BingePassBundleSort,
)

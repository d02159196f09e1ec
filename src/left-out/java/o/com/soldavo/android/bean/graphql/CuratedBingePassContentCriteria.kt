/*
 * Immutable criteria for a binge pass content query; only kindName is nullable, every other field
 * must be supplied.
 */
package o.com.soldavo.android.bean.graphql

import com.soldavo.android.bean.KindName

data class CuratedBingePassContentCriteria(
    val audience: Audience,
    val bingePassId: Long,
    val displayDateRange: DateRange,
    val kindName: KindName?,
    val pagination: SearchPagination,
    val q: String,
    val releaseDateRange: DateRange,
    val sort: BingePassBundleSort
)

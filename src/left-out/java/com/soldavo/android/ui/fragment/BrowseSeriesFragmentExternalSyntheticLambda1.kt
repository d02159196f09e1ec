/*
 * Wraps a BrowseSeriesFragment and a SeriesTitleListItem as a no-argument function whose invoke
 * passes both, in that order, to one of four static BrowseSeriesFragment methods chosen by the
 * selector, and returns that method's result unchanged.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.bean.SeriesTitleListItem
import kotlin.jvm.functions.Function0

class BrowseSeriesFragmentExternalSyntheticLambda1(
    browseSeriesFragment: BrowseSeriesFragment?,
    seriesTitleListItem: SeriesTitleListItem?,
    i: Int
) : Function0<Any?> {
    @JvmField
    val `$r8$classId`: Int = i
    @JvmField
    val `f$0`: BrowseSeriesFragment? = browseSeriesFragment
    @JvmField
    val `f$1`: SeriesTitleListItem? = seriesTitleListItem

    /**
     * Selectors 0, 1 and 2 have their own branches; any other value, negative ones included, falls
     * to the last.
     */
    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> BrowseSeriesFragment.`$r8$lambda$StynVB449bKiBrDIG__smvobmQ0`(`f$0`, `f$1`)
            1 -> BrowseSeriesFragment.`$r8$lambda$TATJ5ukfMcdXLmUy_ssVCV9t_W8`(`f$0`, `f$1`)
            2 -> BrowseSeriesFragment.`$r8$lambda$_cAgQ8U02sir4vU3futTr_EuWhU`(`f$0`, `f$1`)
            else -> BrowseSeriesFragment.`$r8$lambda$epRQEdL_O1_tQ1N0mWxdxAZ5xI4`(`f$0`, `f$1`)
        }
    }
}

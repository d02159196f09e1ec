/*
 * Binds a BrowseSeriesFragment, an Activity and a SeriesTitleListItem into a no-argument function.
 * invoke passes all three, in that order, to one of three static BrowseSeriesFragment methods and
 * returns that method's result.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import com.soldavo.android.bean.SeriesTitleListItem
import kotlin.jvm.functions.Function0

class BrowseSeriesFragmentExternalSyntheticLambda14(
    browseSeriesFragment: BrowseSeriesFragment?,
    activity: Activity?,
    seriesTitleListItem: SeriesTitleListItem?,
    i: Int
) : Function0<Any?> {
    @JvmField
    val `$r8$classId`: Int = i
    @JvmField
    val `f$0`: BrowseSeriesFragment? = browseSeriesFragment
    @JvmField
    val `f$1`: Activity? = activity
    @JvmField
    val `f$2`: SeriesTitleListItem? = seriesTitleListItem

    /**
     * Selectors 0 and 1 have their own branches; every other value falls to the last.
     */
    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> BrowseSeriesFragment.`$r8$lambda$zJleftJvDSN2Wd8aYG1LhDyuOJg`(`f$0`, `f$1`, `f$2`)
            1 -> BrowseSeriesFragment.`$r8$lambda$BiSSgNO6t0QHKcRyLd6ljKSaUf4`(`f$0`, `f$1`, `f$2`)
            else -> BrowseSeriesFragment.`$r8$lambda$mq1X_8Y3WS_tCqIDJ7qLx8j05ZA`(`f$0`, `f$1`, `f$2`)
        }
    }
}

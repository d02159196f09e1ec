/*
 * Captures a BrowseSeriesFragment, a Series, four lists and two flags as a one-argument function.
 * invoke casts its argument to Activity and passes every capture in field order, then that
 * Activity, to one of two static BrowseSeriesFragment methods.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import com.soldavo.android.bean.Series
import kotlin.jvm.functions.Function1

class BrowseSeriesFragmentExternalSyntheticLambda5(
    browseSeriesFragment: BrowseSeriesFragment?,
    series: Series?,
    z: Boolean,
    list: List<*>?,
    list2: List<*>?,
    list3: List<*>?,
    list4: List<*>?,
    z2: Boolean,
    i: Int
) : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int = i
    @JvmField
    val `f$0`: BrowseSeriesFragment? = browseSeriesFragment
    @JvmField
    val `f$1`: Series? = series
    @JvmField
    val `f$2`: Boolean = z
    @JvmField
    val `f$3`: List<*>? = list
    @JvmField
    val `f$4`: List<*>? = list2
    @JvmField
    val `f$5`: List<*>? = list3
    @JvmField
    val `f$6`: List<*>? = list4
    @JvmField
    val `f$7`: Boolean = z2

    /**
     * Selector 0 picks the first method and any other value the second. The four lists are passed
     * exactly as captured: untyped, and possibly null.
     */
    override fun invoke(obj: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> BrowseSeriesFragment.`$r8$lambda$hq1MFKsVHALATtrMAf57VzFzcaE`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, obj as Activity?)
            else -> BrowseSeriesFragment.`$r8$lambda$sF9D9Wg01dOQfAKk1S6_Mr2_diE`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, obj as Activity?)
        }
    }
}

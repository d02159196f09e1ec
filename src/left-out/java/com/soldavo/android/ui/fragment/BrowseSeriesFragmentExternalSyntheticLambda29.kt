/*
 * Wraps an Activity and a string as a no-argument function; invoke passes both to one of three
 * static BrowseSeriesFragment methods chosen by the selector, and it holds no fragment instance.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import kotlin.jvm.functions.Function0

class BrowseSeriesFragmentExternalSyntheticLambda29(
    activity: Activity?,
    str: String?,
    i: Int
) : Function0<Any?> {
    @JvmField
    val `$r8$classId`: Int = i
    @JvmField
    val `f$0`: Activity? = activity
    @JvmField
    val `f$1`: String? = str

    /**
     * Selectors other than 0 and 1 take the last branch.
     */
    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> BrowseSeriesFragment.`$r8$lambda$L3E84PpDXh9kb3mIlYCcclGUTPU`(`f$0`, `f$1`)
            1 -> BrowseSeriesFragment.`$r8$lambda$SyOHGqd5fftUYKENqScJfI6V1Qw`(`f$0`, `f$1`)
            else -> BrowseSeriesFragment.`$r8$lambda$HVa1ra5UZkq_0S8xAIgL5_CJ4Js`(`f$0`, `f$1`)
        }
    }
}

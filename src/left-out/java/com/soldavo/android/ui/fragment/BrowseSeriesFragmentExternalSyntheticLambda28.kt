/*
 * Wraps one BrowseSeriesFragment as a no-argument function that passes it to one of three static
 * BrowseSeriesFragment methods, picked by the selector, and returns that method's result.
 */
package com.soldavo.android.ui.fragment

import kotlin.jvm.functions.Function0

class BrowseSeriesFragmentExternalSyntheticLambda28(
    browseSeriesFragment: BrowseSeriesFragment?,
    i: Int
) : Function0<Any?> {
    @JvmField
    val `$r8$classId`: Int = i
    @JvmField
    val `f$0`: BrowseSeriesFragment? = browseSeriesFragment

    /**
     * Any selector besides 0 and 1 reaches the last branch.
     */
    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> BrowseSeriesFragment.`$r8$lambda$aujeWs8A5w7KmHBvh9yTltNwmBY`(`f$0`)
            1 -> BrowseSeriesFragment.`$r8$lambda$7pE_F043y9GxhugYujmNwNaqVG0`(`f$0`)
            else -> BrowseSeriesFragment.`$r8$lambda$dX3lEICQ_44W_Ya_TSkxo9YRBUo`(`f$0`)
        }
    }
}

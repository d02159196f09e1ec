/*
 * Wraps a HomeFragment in a no-argument function whose invoke calls one of four static
 * HomeFragment helpers, picked by classId, and returns that helper's result. Ids 0 to 2 are
 * explicit, and every other value runs the last helper.
 */
package com.soldavo.android.ui.fragment

import kotlin.jvm.functions.Function0

class HomeFragmentLambda1(
    private val fragment: HomeFragment,
    // Selects which of the bundled lambdas this instance runs.
    private val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any? = when (classId) {
        0 -> HomeFragment.`$r8$lambda$MzV_ZyAtWUhg_ouFgJAtEhk5yjo`(fragment)
        1 -> HomeFragment.`$r8$lambda$2XgrV_p0FHtE5aTiQ84ItrwPLQA`(fragment)
        2 -> HomeFragment.`$r8$lambda$sHUWDFgSlpZgyN2ooW4KLn16bwg`(fragment)
        else -> HomeFragment.`$r8$lambda$uqqLzs0OFX1rDWbE9wrc7xBvOBE`(fragment)
    }
}

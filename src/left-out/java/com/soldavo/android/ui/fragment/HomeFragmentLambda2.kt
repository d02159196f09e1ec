/*
 * Holds a HomeFragment and an Activity so a later no-argument call can run one of two HomeFragment
 * helpers on them. classId 0 selects the first helper and any other value the second.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity

import kotlin.jvm.functions.Function0

class HomeFragmentLambda2(
    private val fragment: HomeFragment,
    private val activity: Activity,
    // Selects which of the bundled lambdas this instance runs.
    private val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any? = when (classId) {
        0 -> HomeFragment.`$r8$lambda$rgm5Y93d7hHw7CWhFtL9zuLSLsE`(fragment, activity)
        else -> HomeFragment.`$r8$lambda$Q2vuB1ItG0QYh5guMksgjN0bodg`(fragment, activity)
    }
}

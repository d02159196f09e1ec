/*
 * Wraps a HomeFragment in a one-argument function that casts its argument to Activity? and hands
 * both to one of four HomeFragment helpers. classId 0, 1 or 2 picks one of the first three
 * helpers, and any other value picks the fourth.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity

import kotlin.jvm.functions.Function1

class HomeFragmentLambda5(
    private val fragment: HomeFragment,
    // Selects which of the bundled lambdas this instance runs.
    private val classId: Int
) : Function1<Any?, Any?> {

    override fun invoke(p0: Any?): Any? = when (classId) {
        0 -> HomeFragment.`$r8$lambda$PDLgwLWSAtLV9eowBZ_Ie6qfnfk`(fragment, p0 as Activity?)
        1 -> HomeFragment.`$r8$lambda$XHxcWIc8hXkmyo2KbGPbeLP12WU`(fragment, p0 as Activity?)
        2 -> HomeFragment.`$r8$lambda$XsCIFt5LIzVtYMP2VDq3YWT_alU`(fragment, p0 as Activity?)
        else -> HomeFragment.`$r8$lambda$4_B4Ddod0rRTgpHBvODWmVs5DKA`(fragment, p0 as Activity?)
    }
}

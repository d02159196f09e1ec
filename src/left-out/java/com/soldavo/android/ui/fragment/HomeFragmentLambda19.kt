/*
 * Binds a HomeFragment and a Boolean into a one-argument function that passes both, plus the
 * argument cast to Activity?, to a HomeFragment helper. A null argument passes through, but any
 * non-Activity argument throws.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity

import kotlin.jvm.functions.Function1

class HomeFragmentLambda19 : Function1<Any?, Any?> {

    // Selects which of the bundled lambdas this instance runs; set by the constructor used.
    private val classId: Int
    private val fragment: HomeFragment
    private val flag: Boolean

    constructor(fragment: HomeFragment, flag: Boolean) {
        classId = 0
        this.fragment = fragment
        this.flag = flag
    }

    override fun invoke(p0: Any?): Any? = when (classId) {
        0 -> HomeFragment.`$r8$lambda$_1ce9XJ3QSNW1rDYHlxNnP9bZfY`(fragment, flag, p0 as Activity?)
        else -> HomeFragment.`$r8$lambda$waZLZYOdFRsTminLN7ZnO6j8tEI`(fragment, flag, p0 as Activity?)
    }

    /**
     * Only the parameter order separates this constructor from the first one. (flag, fragment)
     * sets classId 1, while (fragment, flag) sets 0, and that choice alone picks the helper.
     */
    constructor(flag: Boolean, fragment: HomeFragment) {
        classId = 1
        this.flag = flag
        this.fragment = fragment
    }
}

/*
 * Captures a HomeFragment and a WebContent so a later no-argument call can run one of two
 * HomeFragment helpers with both. classId 0 picks the first helper and any other value picks the
 * second.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.bean.WebContent

import kotlin.jvm.functions.Function0

class HomeFragmentLambda10(
    private val fragment: HomeFragment,
    private val content: WebContent,
    // Selects which of the bundled lambdas this instance runs.
    private val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any? = when (classId) {
        0 -> HomeFragment.`$r8$lambda$vgDCMlGbYMW9zEz7Tk99Akhw4tY`(fragment, content)
        else -> HomeFragment.`$r8$lambda$f6FLgCsXHKUfHSq_cWCk56o7SX0`(fragment, content)
    }
}

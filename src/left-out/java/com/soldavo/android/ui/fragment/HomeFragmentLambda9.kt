/*
 * Captures a String and calls a helper with the argument cast to Activity? plus that string.
 * classId 0 uses a HomeFragment helper, and any other value uses a BrowseKindFragment helper.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity

import kotlin.jvm.functions.Function1

class HomeFragmentLambda9(
    private val text: String,
    // Selects which of the bundled lambdas this instance runs.
    private val classId: Int
) : Function1<Any?, Any?> {

    override fun invoke(p0: Any?): Any? = when (classId) {
        0 -> HomeFragment.`$r8$lambda$BQ1T9AbPx6smP_kPnCJ1oLZEAKM`(p0 as Activity?, text)
        else -> BrowseKindFragment.`$r8$lambda$PVIMzqmcjE_7q3u3au7FlKcDISU`(p0 as Activity?, text)
    }
}

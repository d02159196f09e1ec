/*
 * Captures a BrowseSeriesFragment and seven further values, ending in a Boolean and a Kind, as a
 * one-argument function. invoke casts the argument to Activity and passes all captures in field
 * order, then that Activity, to one of two static BrowseSeriesFragment methods.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import com.soldavo.android.bean.Kind
import kotlin.jvm.functions.Function1

class BrowseSeriesFragmentExternalSyntheticLambda24(
    browseSeriesFragment: BrowseSeriesFragment?,
    i: Int,
    list: List<*>?,
    str: String?,
    z: Boolean,
    map: Map<*, *>?,
    z2: Boolean,
    kind: Kind?,
    i2: Int
) : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int = i2
    @JvmField
    val `f$0`: BrowseSeriesFragment? = browseSeriesFragment
    @JvmField
    val `f$1`: Int = i
    @JvmField
    val `f$2`: List<*>? = list
    @JvmField
    val `f$3`: String? = str
    @JvmField
    val `f$4`: Boolean = z
    @JvmField
    val `f$5`: Map<*, *>? = map
    @JvmField
    val `f$6`: Boolean = z2
    @JvmField
    val `f$7`: Kind? = kind

    /**
     * Selector 0 takes the first branch and every other value the second; the argument must be an
     * Activity or null.
     */
    override fun invoke(obj: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> BrowseSeriesFragment.`$r8$lambda$G9oil3_rDv_ZpIasdxX_b6_cvCs`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, obj as Activity?)
            else -> BrowseSeriesFragment.`$r8$lambda$Wb7DdQA6JxYpwv6SQ9cAhsyPaI8`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, obj as Activity?)
        }
    }
}

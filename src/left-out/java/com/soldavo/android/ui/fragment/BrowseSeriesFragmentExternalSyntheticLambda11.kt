/*
 * Captures a BrowseSeriesFragment with seven values of mixed types as a one-argument function.
 * invoke casts its argument to Activity and passes all eight captures in field order, then that
 * Activity, to one of two static BrowseSeriesFragment methods.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import com.soldavo.android.bean.KindName
import kotlin.jvm.functions.Function1

class BrowseSeriesFragmentExternalSyntheticLambda11(
    browseSeriesFragment: BrowseSeriesFragment?,
    i: Int,
    list: List<*>?,
    str: String?,
    z: Boolean,
    map: Map<*, *>?,
    kindName: KindName?,
    z2: Boolean,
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
    val `f$6`: KindName? = kindName
    @JvmField
    val `f$7`: Boolean = z2

    /**
     * Selector 0 takes the first branch and every other value the second; a non-null argument that
     * is not an Activity throws ClassCastException.
     */
    override fun invoke(obj: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> BrowseSeriesFragment.`$r8$lambda$k0sWjht0oAV6_hZTBx9CS7Tk7ZE`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, obj as Activity?)
            else -> BrowseSeriesFragment.`$r8$lambda$QWL7zzRvVMmVyeu6v_1bmvgPtF8`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, obj as Activity?)
        }
    }
}

/*
 * Captures a fragment, an Activity, a WebContent, a long and an int as a no-argument function.
 * invoke forwards them to a static method of BrowseSeriesFragment or BaseBottomNavigationFragment,
 * depending on the selector.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import com.soldavo.android.bean.WebContent
import kotlin.jvm.functions.Function0

class BrowseSeriesFragmentExternalSyntheticLambda22(
    baseFragment: BaseFragment?,
    activity: Activity?,
    webContent: WebContent?,
    j: Long,
    i: Int,
    i2: Int
) : Function0<Any?> {
    @JvmField
    val `$r8$classId`: Int = i2
    @JvmField
    val `f$0`: BaseFragment? = baseFragment
    @JvmField
    val `f$1`: Activity? = activity
    @JvmField
    val `f$2`: WebContent? = webContent
    @JvmField
    val `f$3`: Long = j
    @JvmField
    val `f$4`: Int = i

    /**
     * Selector 0 casts f$0 to BrowseSeriesFragment and any other value casts it to
     * BaseBottomNavigationFragment, so a mismatched fragment throws ClassCastException.
     */
    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> BrowseSeriesFragment.`$r8$lambda$n9jNJIy0XVHA1jnd8ksokbxta2M`(`f$0` as BrowseSeriesFragment?, `f$1`, `f$2`, `f$3`, `f$4`)
            else -> BaseBottomNavigationFragment.`$r8$lambda$pylingRNemqCKx9A__2pkVLMlWI`(`f$0` as BaseBottomNavigationFragment?, `f$1`, `f$2`, `f$3`, `f$4`)
        }
    }
}

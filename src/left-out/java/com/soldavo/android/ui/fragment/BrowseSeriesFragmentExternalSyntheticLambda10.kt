/*
 * Holds four captured values behind a one-argument function whose argument is cast to Activity.
 * invoke forwards the captures and that Activity to a static method of one of three fragment
 * classes, picked by the selector.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import com.soldavo.android.bean.WebContent
import kotlin.jvm.functions.Function1

class BrowseSeriesFragmentExternalSyntheticLambda10 : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int
    @JvmField
    val `f$3`: Int
    @JvmField
    val `f$0`: Any?
    @JvmField
    val `f$1`: Any?
    @JvmField
    val `f$2`: Long

    /**
     * Fixes the selector at 2, so f$0 holds the list and f$1 the BrowseAllPublishersFragment.
     */
    constructor(i: Int, list: List<*>?, browseAllPublishersFragment: BrowseAllPublishersFragment?, j: Long) {
        this.`$r8$classId` = 2
        this.`f$3` = i
        this.`f$0` = list
        this.`f$1` = browseAllPublishersFragment
        this.`f$2` = j
    }

    /**
     * i2 becomes the selector: 0 casts f$0 to BrowseSeriesFragment and 1 to
     * BaseBottomNavigationFragment, so the fragment passed must be of the matching class.
     */
    constructor(baseFragment: BaseFragment?, webContent: WebContent?, j: Long, i: Int, i2: Int) {
        this.`$r8$classId` = i2
        this.`f$0` = baseFragment
        this.`f$1` = webContent
        this.`f$2` = j
        this.`f$3` = i
    }

    override fun invoke(obj: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> BrowseSeriesFragment.`$r8$lambda$GPm99Jdkti1P0_qVzzyoercPo8U`(`f$0` as BrowseSeriesFragment?, obj as Activity?, `f$1` as WebContent?, `f$2`, `f$3`)
            1 -> BaseBottomNavigationFragment.`$r8$lambda$KuRWHj1Uiw6HdUIek72nP7191L4`(`f$0` as BaseBottomNavigationFragment?, obj as Activity?, `f$1` as WebContent?, `f$2`, `f$3`)
            else -> BrowseAllPublishersFragment.`$r8$lambda$ea9b1jF4r2vfdy_YfV4e7FAjJts`(`f$3`, `f$0` as List<*>?, `f$1` as BrowseAllPublishersFragment?, `f$2`, obj as Activity?)
        }
    }
}

/*
 * Binds a BrowseSeriesFragment, an ErrorResponse, a string and a SeriesTitleListItem into a
 * one-argument function. invoke casts the argument to Activity and hands the four captures plus
 * that Activity to one of three static BrowseSeriesFragment methods.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.SeriesTitleListItem
import kotlin.jvm.functions.Function1

class BrowseSeriesFragmentExternalSyntheticLambda12(
    browseSeriesFragment: BrowseSeriesFragment?,
    errorResponse: ErrorResponse?,
    str: String?,
    seriesTitleListItem: SeriesTitleListItem?,
    i: Int
) : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int = i
    @JvmField
    val `f$0`: BrowseSeriesFragment? = browseSeriesFragment
    @JvmField
    val `f$1`: ErrorResponse? = errorResponse
    @JvmField
    val `f$2`: String? = str
    @JvmField
    val `f$3`: SeriesTitleListItem? = seriesTitleListItem

    /**
     * Selectors 0 and 1 pick their own methods and any other value goes to the last; a null
     * argument passes through the nullable cast as null.
     */
    override fun invoke(obj: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> BrowseSeriesFragment.`$r8$lambda$mlYpPJq_ohgROFIdf71TdKO41r0`(`f$0`, `f$1`, `f$2`, `f$3`, obj as Activity?)
            1 -> BrowseSeriesFragment.`$r8$lambda$XNYXC30FCH3MXz0_1i6XhEEHQQA`(`f$0`, `f$1`, `f$2`, `f$3`, obj as Activity?)
            else -> BrowseSeriesFragment.`$r8$lambda$E7c_TLxSs28V5HK67E5UGiicPnw`(`f$0`, `f$1`, `f$2`, `f$3`, obj as Activity?)
        }
    }
}

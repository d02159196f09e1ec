/*
 * Declares a browse controller that is set up from extras and refined by option index and filters,
 * and that reports results or an error message through Callback, with total passed second in
 * onResults.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.TitleListItem

interface GenericBrowseController : Controller<GenericBrowseController.Callback> {

    interface Callback {
        fun onResults(title: String, total: Int, kindName: KindName, hasMore: Boolean, titles: List<TitleListItem>, filters: Map<FilterType, Filter>)
        fun onError(message: String)
    }

    fun initialize(extras: Bundle?)
    val availabilityFilterVisible: Boolean
    fun refine(refineOptionIndex: Int, filters: Map<FilterType, Filter>)

}

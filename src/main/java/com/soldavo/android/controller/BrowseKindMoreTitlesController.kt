/*
 * Declares a controller that is set up from screen extras and refined with an option index plus a
 * filter map, and that reports title lists with filters, total and hasMore, or a failure message,
 * through Callback.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.TitleListItem

interface BrowseKindMoreTitlesController : Controller<BrowseKindMoreTitlesController.Callback> {

    interface Callback {
        fun onResults(title: String, kindName: KindName, hasMore: Boolean, titles: List<TitleListItem>, filters: Map<FilterType, Filter>, total: Int)
        fun onFailure(message: String)
    }

    val availabilityFilterVisible: Boolean

    fun initialize(extras: Bundle?)
    fun refine(refineOptionIndex: Int, filters: Map<FilterType, Filter>)
}

/*
 * Contract for the kids mode browse screen's controller. It exposes the web service and coroutine
 * dispatcher it works with, and takes its start state from a Bundle through initialize. It fetches
 * pages narrowed by filters keyed by type through refine, delivering them to the fragment in
 * callback.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.ui.fragment.KidsModeBrowseKindFragment
import com.soldavo.android.webservices.manager.WebService
import kotlinx.coroutines.CoroutineDispatcher

interface KidsModeBrowseKindController : Controller<Any> {

    val webService: WebService

    val dispatcher: CoroutineDispatcher

    /**
     * The fragment that receives results; null while it is not resumed.
     */
    var callback: KidsModeBrowseKindFragment?

    fun initialize(bundle: Bundle?)

    fun refine(page: Int, filters: Map<FilterType, Filter>)
}

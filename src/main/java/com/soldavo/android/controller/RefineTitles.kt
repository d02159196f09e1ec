/*
 * Fetches a filtered page of titles, turning any thrown error into a generic failure notice.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun BrowseSeriesControllerImpl.refineTitles(
    page: Int,
    filters: Map<FilterType, Filter>
) {
    try {
        fetchTitles(page, filters)
    } catch (t: Throwable) {
        // Launched on Main in a fresh scope; refineTitles returns without waiting.
        CoroutineScope(Dispatchers.Main).launch {
            notifyRefineFailure()
        }
    }
}

/*
 * Fetches special-edition titles for the series and audience into the caller's holder, which keeps
 * its prior value on any failure.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlin.jvm.internal.Ref

suspend fun BrowseSeriesControllerImpl.loadSpecialEditions(
    specialEditions: Ref.ObjectRef<List<TitleListItem>>,
    audience: Audience
) {
    try {
        // A response of another type throws on the cast and is swallowed below.
        specialEditions.element = ((webService as WebServiceImpl)
            .getSeriesSpecialEditionTitles(series.id, audience) as OkWithDataResponse<List<TitleListItem>>).data
    } catch (t: Throwable) {
        // if loading special editions fails, proceed without them
    }
}

/*
 * Loads the issue titles of impl's series for this audience into a shared holder that the caller
 * reads once invoke returns; if anything throws, the holder is left unchanged.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.v4.TitleListItem

import kotlin.jvm.internal.Ref

import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebServiceImpl

internal class BrowseSeriesControllerImplLoadIssues(
    private val issues: Ref.ObjectRef<List<TitleListItem>>,
    private val impl: BrowseSeriesControllerImpl,
    private val audience: Audience
) {
    suspend operator fun invoke() {
        try {
            // Only an OkWithDataResponse reply updates the holder; any other reply type throws on
            // the cast and is swallowed below.
            issues.element = ((impl.webService as WebServiceImpl).getSeriesIssuesTitles(
                impl.series.id,
                audience
            ) as OkWithDataResponse<List<TitleListItem>>).data
        } catch (t: Throwable) {
            // leave the previous value on failure
        }
    }
}

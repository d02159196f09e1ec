/*
 * Reports that a BingePass bundle grid has loaded, using the BROWSE_BINGEPASS_CONTENT view and a
 * value built from the criteria and the listed titles.
 */
package com.soldavo.android.analytics

import com.soldavo.android.bean.graphql.CuratedBingePassContentCriteria
import com.soldavo.android.bean.v4.TitleListItem

fun BusinessAnalyticsServiceImpl.onBingePassBundleGridViewLoaded(
    criteria: CuratedBingePassContentCriteria, titles: List<TitleListItem>
) {
    try {
        analyticsWebService?.logEvent(BusinessAnalyticsServiceImpl.createBaseEventData().apply {
            // The interaction, category and label fields come from a helper that the series grid
            // event also uses, applied to this same event object.
            putGridViewLoadedInteractionCategoryLabel(this)
            put(
                "view",
                BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.BROWSE_BINGEPASS_CONTENT)
            )
            // The value is JSON text assembled by hand, such as {"criteria":<criteria
            // object>,"items":<items array>}. It parses only if both helpers return JSON text.
            put(
                "value",
                "{\"criteria\":${createCuratedBingepassCriteriaObject(criteria)},\"items\":${
                    BusinessAnalyticsServiceImpl.createItemsArray(titles)
                }}"
            )
        })
    } catch (ignore: Throwable) {
    }
}

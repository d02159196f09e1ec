/*
 * Records two analytics events for a loaded title: first a PAGE_LOAD event for the title details
 * view, then an APP_EVENT whose value is a JSON form of the title, made by the service's jsonUtil.
 * Each event is sent only if the web service is set when it is read. One catch covers both sends,
 * so an error in the first send stops the second.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.Episode
import com.soldavo.android.analytics.eventmodels.ValueListItem
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.Title
import o.com.soldavo.android.webservices.manager.BusinessAnalyticsWebService

class BusinessAnalyticsServiceImplOnTitleDetailsLoaded(
    private val analyticsService: BusinessAnalyticsServiceImpl,
    private val title: Title
) {

    fun invokeSuspend() {
        try {
            val analyticsWebService: BusinessAnalyticsWebService? = analyticsService.analyticsWebService
            if (analyticsWebService != null) {
                val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
                eventData.put("interactionType", "PAGE_LOAD")
                // The view is a hand-built JSON string. For a title.id of 42 it reads {"name":
                // "TITLE_DETAILS", "id": 42}.
                eventData.put("view", "{\"name\": \"TITLE_DETAILS\", \"id\": " + title.id + "}")
                analyticsWebService.logEvent(eventData)
            }

            // Queue position for held titles, hold count for titles on hold
            val holdCount: Int? = when (title.lendingStatus) {
                // For a HELD title the count is the hold record's position, or null when there is
                // no hold record.
                LendingStatus.HELD -> title.holdRecord?.position
                LendingStatus.HOLD -> {
                    val zombieHoldCount = title.zombieHoldCount
                    // A positive zombieHoldCount takes priority over holdsPerCopy. A
                    // zombieHoldCount of 2 with a holdsPerCopy of 5 gives 2, while 0 or null gives
                    // 5.
                    if (zombieHoldCount != null && zombieHoldCount > 0) {
                        title.zombieHoldCount
                    } else {
                        title.holdsPerCopy
                    }
                }
                else -> null
            }

            // The web service is read again here, so the second event goes out only if it is still
            // set.
            val detailsWebService: BusinessAnalyticsWebService? = analyticsService.analyticsWebService
            if (detailsWebService != null) {
                val eventData = BusinessAnalyticsServiceImpl.createBaseEventData()
                eventData.put("interactionType", "APP_EVENT")
                eventData.put("category", "TITLE_DETAILS")
                eventData.put("label", "title_detail_loaded")
                eventData.put("view", "{\"name\": \"TITLE_DETAILS\", \"id\": " + title.id + "}")
                val jsonUtil = analyticsService.jsonUtil
                val titleId = title.id.toString()
                val kindName = title.kindName.name
                val licenseType = title.licenseType.name
                val lendingStatus = title.lendingStatus.name
                val holdCountValue = holdCount?.toString()
                // Episodes stay null unless the title is TELEVISION and its contents are non-null.
                // Each content then becomes an Episode of its id and lending status name, in list
                // order.
                var episodes: ArrayList<Episode>? = null
                if (title.kindName == KindName.TELEVISION) {
                    val contents = title.contents
                    if (contents != null) {
                        episodes = ArrayList(contents.size)
                        for (content in contents) {
                            episodes.add(Episode(content.id.toString(), content.lendingStatus.name))
                        }
                    }
                }
                // holdCountValue is null for every lending status other than HELD and HOLD. The
                // three nulls before it are passed for every title.
                eventData.put(
                    "value",
                    jsonUtil.toJson(
                        ValueListItem(
                            "title", titleId, kindName, licenseType, lendingStatus,
                            null, null, null, holdCountValue, episodes
                        )
                    )
                )
                detailsWebService.logEvent(eventData)
            }
        } catch (e: Throwable) {
            // Analytics failures are ignored.
        }
    }
}

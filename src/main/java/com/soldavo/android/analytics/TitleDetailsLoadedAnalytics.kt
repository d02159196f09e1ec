/*
 * Reports a loaded title's details as two events. The first is a PAGE_LOAD naming the
 * TITLE_DETAILS view and the title id. The second is an APP_EVENT whose value is JSON for the
 * title's kind, license, lending status and hold count, plus episode statuses for television. Each
 * event is sent only if analyticsWebService is non-null. Any Throwable is caught, so no failure
 * reaches the caller.
 */
package com.soldavo.android.analytics

import com.soldavo.android.analytics.eventmodels.Episode
import com.soldavo.android.analytics.eventmodels.ValueListItem
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.bean.Title

suspend fun BusinessAnalyticsServiceImpl.titleDetailsLoaded(title: Title) {
    try {
        analyticsWebService?.let {
            val baseData = BusinessAnalyticsServiceImpl.createBaseEventData()

            val viewJson = "{\"name\": \"TITLE_DETAILS\", \"id\": ${title.id}}"

            baseData.apply {
                put("interactionType", "PAGE_LOAD")
                put("view", viewJson)
            }

            it.logEvent(baseData)
        }

        // A WAITING hold gives its queue position and RESERVED gives a hold count. Any other or
        // missing status gives null, which leaves holdsRemaining null in the value item.
        val holdsRemaining = when (title.holdRecord?.status) {
            HoldStatus.WAITING -> {
                title.holdRecord?.position
            }
            HoldStatus.RESERVED -> {
                // A positive zombieHoldCount wins. Zero or null falls back to holdsPerCopy, so a
                // count of 0 with holdsPerCopy 3 gives 3.
                title.zombieHoldCount?.let { if (it > 0) it else null } ?: title.holdsPerCopy
            }
            else -> {
                null
            }
        }

        this.analyticsWebService?.apply {

            val baseData = BusinessAnalyticsServiceImpl.createBaseEventData()

            val viewJson = "{\"name\": \"TITLE_DETAILS\", \"id\": ${title.id}}"

            baseData.apply {
                put("interactionType", "APP_EVENT")
                put("category", "TITLE_DETAILS")
                put("label", "title_detail_loaded")
                put("view", viewJson)
            }

            val valueListItem = ValueListItem(
                type = "title",
                id = title.id.toString(),
                kind = title.kindName.name,
                licenseType = title.licenseType.name,
                status = title.lendingStatus.name,
                holdsRemaining = holdsRemaining?.toString(),
                episodes = if (title.kindName == KindName.TELEVISION) {
                    // Null contents leave episodes null. Otherwise each content becomes its id and
                    // lending status name.
                    title.contents?.map {
                        Episode(it.id.toString(), it.lendingStatus.name)
                    }
                } else {
                    null
                }
            )

            baseData["value"] = jsonUtil.toJson(valueListItem)

            logEvent(baseData)
        }
    } catch (swallowed: Throwable) {
        // swallow
    }
}

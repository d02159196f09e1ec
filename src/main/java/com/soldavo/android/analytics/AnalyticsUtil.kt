/*
 * Helpers for playback analytics. They copy a URI's campaign query parameters into tracker field
 * names, work out the delay until the next 10% playback milestone, and map a percentage to a
 * bucket label. They also log a Players event when playback leaves a labeled bucket.
 * logIfMarkerPercentChanged labels both positions with getAnalyticsProgressLabelFromPercent and
 * sends the hit through GoogleAnalyticsHitBuilder and the instance from
 * FrameworkServiceFactory.getInstance().
 */
package com.soldavo.android.analytics

import android.net.Uri
import android.text.TextUtils
import com.google.analytics.tracking.android.Fields
import com.soldavo.android.bean.Content
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Copies only the six recognized query keys, each under its campaign field name, and drops all
 * other keys; a null URI gives an empty map.
 */
fun parseAvailableCampaignInfo(uri: Uri?): Map<String, String> {
    if (uri == null) {
        return emptyMap()
    }

    val params = mutableMapOf<String, String>()
    uri.queryParameterNames.forEach {
        when (it) {
            // Null entries in the parameter name set are skipped.
            null -> Unit
            "source" -> params[Fields.CAMPAIGN_SOURCE] = uri.getQueryParameter(it)
            "medium" -> params[Fields.CAMPAIGN_MEDIUM] = uri.getQueryParameter(it)
            "name" -> params[Fields.CAMPAIGN_NAME] = uri.getQueryParameter(it)
            "keyword" -> params[Fields.CAMPAIGN_KEYWORD] = uri.getQueryParameter(it)
            "content" -> params[Fields.CAMPAIGN_CONTENT] = uri.getQueryParameter(it)
            "id" -> params[Fields.CAMPAIGN_ID] = uri.getQueryParameter(it)
        }
    }

    return params
}

/**
 * Logs the label of the bucket being left (oldPos), not the one entered, and returns true only
 * when an event was sent. Example: old 19.5 and new 20.1 give "10% Played" and "20% Played", which
 * differ, so "10% Played" is logged unless currentLabelValue already equals it. With isDrmLicense
 * true, the label is logged even when both positions share a bucket. Any throwable, including one
 * from logging, yields false.
 */
fun logIfMarkerPercentChanged(
        oldPos: Double,
        newPos: Double,
        currentLabelValue: String?,
        isDrmLicense: Boolean,
        content: Content,
        action: String): Boolean {

    return try {
        val oldPosLabel = getAnalyticsProgressLabelFromPercent(oldPos)
        val newPosLabel = getAnalyticsProgressLabelFromPercent(newPos)
        // Below 10% there is no label, so nothing is logged.
        if (!TextUtils.isEmpty(oldPosLabel)) {
            if (oldPosLabel != currentLabelValue && (isDrmLicense || oldPosLabel != newPosLabel)) {
                FrameworkServiceFactory.getInstance().logEvent(GoogleAnalyticsHitBuilder()
                        .withCategory("Players")
                        .withAction(action)
                        .withLabel(oldPosLabel)
                        .withContentId(content.id)
                        .withKindId(content.kind.id).buildEvent())
                return true
            }

            return false
        }

        false
    } catch (t: Throwable) {
        false
    }
}

/**
 * Returns the playback time, divided by speed, until the next multiple of 10 percent, capped at
 * 99% and never below 1. Example: ms 15000, duration 100000, speed 2.0 gives 15%, a next milestone
 * of 20%, and (20000 - 15000) / 2 = 2500. Exactly on a milestone such as 20%, the remainder is 0,
 * so the target becomes 30%. A zero duration makes the arithmetic NaN, which converts to 0 and is
 * raised to 1.
 */
fun calculateMsUntilNextPlaybackReport(ms: Long, durationInMs: Long, speed: Float): Long {
    val percentComplete = ms.toDouble() / durationInMs.toDouble() * 100.0
    val percentToNextMilestone = 10.0 - (percentComplete % 10.0)
    var nextMilestone = percentComplete + percentToNextMilestone
    // Example: at 95% the next target is 99% rather than 100%, so the report falls just before the
    // end.
    if (nextMilestone >= 100) {
        nextMilestone = 99.0
    }

    val nextIntervalMs = ((nextMilestone / 100.0 * durationInMs.toDouble() - ms.toDouble()) / speed.toDouble()).toLong()
    return if (nextIntervalMs < 1) 1 else nextIntervalMs
}

// Maps a played percentage to its 10% bucket label, or an empty string below 10%
fun getAnalyticsProgressLabelFromPercent(percent: Double): String {
    var label = ""
    if (percent >= 10 && percent < 20) {
        label = "10% Played"
    } else if (percent >= 20 && percent < 30) {
        label = "20% Played"
    } else if (percent >= 30 && percent < 40) {
        label = "30% Played"
    } else if (percent >= 40 && percent < 50) {
        label = "40% Played"
    } else if (percent >= 50 && percent < 60) {
        label = "50% Played"
    } else if (percent >= 60 && percent < 70) {
        label = "60% Played"
    } else if (percent >= 70 && percent < 80) {
        label = "70% Played"
    } else if (percent >= 80 && percent < 90) {
        label = "80% Played"
    } else if (percent >= 90 && percent < 100) {
        label = "90% Played"
    } else if (percent == 100.0) {
        label = "100% Played"
    }
    return label
}

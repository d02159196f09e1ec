/*
 * Helpers around a content item's circulation record: deriving a byte key from it, clearing it,
 * and deciding whether the content has expired. Each function catches every Throwable and falls
 * back to an empty array, no change, or false.
 */
@file:JvmName("DRMUtilsKt")

package com.soldavo.android.util

import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.Content
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import java.text.SimpleDateFormat
import java.util.TimeZone

fun getDrmDecrypterForContent(content: Content): ByteArray {
    try {
        val format = SimpleDateFormat("yyyyMMddHHmmss")
        format.timeZone = TimeZone.getTimeZone("utc")
        // The key text is the due date as 14 UTC digits, a colon, the patron id, a colon, then the
        // circ id, encoded as UTF-8. Without a circ record the result is empty.
        content.circRecord?.let {
            return (format.format(it.due) + ":" + it.patronId + ":" + it.circId).toByteArray()
        }
        return byteArrayOf()
    } catch (ignore: Throwable) {
        return byteArrayOf()
    }

}

/**
 * The content's circ record in the form JsonUtil.toCompatCircRecord gives; null without one.
 */
val Content.backwardsCompatibleCircRecord: CircRecord?
    get() = circRecord?.let { JsonUtil.toCompatCircRecord(it) }

fun clearCircInfo(content: Content) {
    try {
        content.circRecord = null
    } catch (ignore: Throwable) {
    }

}

fun isContentExpired(content: Content): Boolean {
    try {
        val frameworkService = FrameworkServiceFactory.getInstance()
        // Online, the server's circ record decides: past due, or a returned time other than 0,
        // means expired, and a missing record falls back to content.isPastDue. Offline, only
        // content.isPastDue counts.
        if (frameworkService.isNetworkAvailable) {
            val webServicesManager = frameworkService.restWsManager
            val circRecord = webServicesManager.getCircRecord(content.circRecord?.circId)?.data
            return if (circRecord == null) {
                content.isPastDue
            } else circRecord.isPastDue || circRecord.returned?.time != 0L
        } else if (content.isPastDue) {
            return true
        }
    } catch (ignore: Throwable) {
    }

    return false
}

/*
 * Adds storing and bulk reading of string-keyed event maps to DataService.
 */
package com.soldavo.android.hls

interface GoogleAnalyticsDataService : DataService {

    fun storeEvent(map: Map<String, String>)

    fun getAllEvents(includeAllPlatforms: Boolean): List<Map<String, String>>

}

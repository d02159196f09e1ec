/*
 * Stores two analytics events through the table helper on the Robolectric application. The test
 * reads them back with the draining flag set, expecting insertion order and their key-value pairs,
 * then expects an empty list on a second read.
 */
package com.soldavo.android.sqlite

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Offline analytics events wait in SQLite until the sync drains them. */
@RunWith(RobolectricTestRunner::class)
class GoogleAnalyticsDataTableHelperTest {

    @Test
    fun storedEventsAreReturnedOnceInOrderThenDrained() {
        val helper = GoogleAnalyticsDataTableHelper(RuntimeEnvironment.getApplication())
        helper.storeEvent(mapOf("category" to "audiobook", "action" to "play"))
        helper.storeEvent(mapOf("category" to "ebook", "action" to "open"))

        val events = helper.getAllEvents(true)

        assertEquals(listOf("play", "open"), events.map { it["action"] })
        assertEquals("audiobook", events[0]["category"])
        // An empty second read shows the first call removed the rows, not just returned them.
        assertEquals(emptyList<Map<String, String>>(), helper.getAllEvents(true))
    }
}

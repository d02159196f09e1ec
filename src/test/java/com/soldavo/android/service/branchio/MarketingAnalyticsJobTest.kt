package com.soldavo.android.service.branchio

import android.content.Intent
import com.soldavo.android.bean.KindName
import com.soldavo.android.start.Device
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The in-app broadcast that marks a stream as complete (an explicit intent from the app's
 * own process, with the title's kind and content id) reaches the manifest's marketing receiver,
 * which hands it to the marketing analytics service.
 */
@RunWith(RobolectricTestRunner::class)
class MarketingAnalyticsJobTest {

    @Test fun completeStreamBroadcast() {
        val device = Device().install()
        val intent = Intent().setClassName(device.app, MarketingAnalyticsBroadcastReceiver::class.java.name)
            .putExtra("EXTRA_KIND_NAME", KindName.MOVIE).putExtra("EXTRA_CONTENT_ID", 401L)
        val receiver = shadowOf(device.app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<MarketingAnalyticsBroadcastReceiver>().single()
        device.app.sendBroadcast(intent)
        device.settle(2_000)
        assertNotNull("the receiver ran", shadowOf(receiver).originalPendingResult)
        assertTrue(shadowOf(device.app).broadcastIntents.any { it.getLongExtra("EXTRA_CONTENT_ID", -1) == 401L })
    }
}

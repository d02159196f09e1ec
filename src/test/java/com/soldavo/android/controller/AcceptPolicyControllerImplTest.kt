/*
 * Checks that the privacy policy screen shows HTML fetched from a local HTTP server, whose base
 * URL is handed over under the URL provider's local-server property key. The activity is built
 * through its full lifecycle. The test then polls the WebView's shadow until data has been loaded
 * into it, idling the main looper on each round so that main-thread work queued by the background
 * fetch can run.
 */
package com.soldavo.android.controller

import android.os.Looper
import android.webkit.WebView
import com.soldavo.android.R
import com.soldavo.android.ui.activity.DisplayPolicyActivity
import com.soldavo.android.util.intentForPrivacyPolicy
import com.soldavo.android.webservices.manager.WebServiceUrlProviderImpl
import com.soldavo.stubserver.StubServer
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Reading the privacy policy: the policy screen's controller fetches the document from the
 * server (the stand-in in stubs/server) off the main thread, and the screen shows it.
 */
@RunWith(RobolectricTestRunner::class)
class AcceptPolicyControllerImplTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Port 0 is passed, and the real address is then taken from baseUrl rather than
            // assumed.
            StubServer.start(0)
            System.setProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY, StubServer.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            StubServer.stop()
            System.clearProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY)
        }
    }

    @Test
    fun privacyPolicyIsShown() {
        val intent = intentForPrivacyPolicy(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(DisplayPolicyActivity::class.java, intent).setup().get()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.webview))
        // Polling stops after 10 seconds. If nothing has loaded by then, lastLoadDataWithBaseURL
        // stays null, and the !! below throws, so the test fails instead of hanging.
        val deadline = System.currentTimeMillis() + 10_000
        while (webView.lastLoadDataWithBaseURL == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            // Without idling, work posted to the main looper would never run under Robolectric's
            // paused looper, and the WebView load would not happen inside the loop.
            shadowOf(Looper.getMainLooper()).idle()
        }
        val html = webView.lastLoadDataWithBaseURL!!.data
        assertTrue(html, html.contains("<h1>Privacy</h1>"))
    }
}

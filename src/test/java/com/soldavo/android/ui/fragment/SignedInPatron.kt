package com.soldavo.android.ui.fragment

import android.content.Intent
import android.net.Uri
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.start.Device
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.activity.SplashScreenActivity
import com.soldavo.stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertTrue

/**
 * The start of the title and My-shelf jobs: the Riverbend reader (card 1111222233334444, PIN 1234)
 * signed in through the app's own AuthenticationManagerImpl, the app launched from its launcher
 * screen and waiting on the home screen.
 */
internal fun signedInAtHome(): Device {
    val device = Device().install()
    runBlocking { AuthenticationManagerImpl().authenticate("1111222233334444", "1234", false) }
    device.open(Intent(device.app, SplashScreenActivity::class.java))
    assertTrue(device.texts().toString(), device.settle(20_000) { device.top is HomeActivity && device.view("My shelf") != null })
    return device
}

/** A link the app handles (`…/title/101`) reaching the running home screen, which hands it to DeepLinkManager. */
internal fun Device.openLink(path: String, shows: String) {
    open(Intent(app, HomeActivity::class.java).setData(Uri.parse("https://www.example.org/$path")).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
    assertTrue("$path: ${texts()}", settle(20_000) { view(shows) != null })
}

/** The stand-in server's own word on a title for the signed-in patron (GraphQL, with the patron's token). */
internal fun standInTitle(id: Long, fields: String): JSONObject =
    JSONObject(standIn("/graphql", JSONObject().put("query", "query { title(criteria: {id: $id}) { $fields } }").toString()))
        .getJSONObject("data").getJSONObject("title")

/** A GET (or, with a body, a POST) of the stand-in server with the signed-in patron's token; the answer's body. */
internal fun standIn(path: String, body: String? = null): String {
    val connection = URL(StubServer.baseUrl() + path).openConnection() as HttpURLConnection
    connection.setRequestProperty("Authorization", "Bearer " + Framework.instance.user.authToken)
    if (body != null) {
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
    }
    return connection.inputStream.bufferedReader().readText()
}

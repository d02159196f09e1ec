package com.soldavo.android.ui.activity.leanback

import android.app.Activity
import android.content.Intent
import com.soldavo.android.start.Device
import com.soldavo.stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL

/** What the TV job tests share: the TV launcher, and the "phone" side's calls to the stand-in server. */
internal object TvJobs {

    /** Opens the app from the TV launcher (LEANBACK_LAUNCHER), as Start#tv does. */
    fun launch(device: Device): Activity? {
        // the media browser service the device created at install has had its network reported
        device.settle(1_500)
        return device.open(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(device.app.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** A request of the phone app to the stand-in server: status and body. */
    fun phone(method: String, path: String, token: String? = null, form: String = ""): Pair<Int, String> {
        val c = URL(StubServer.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (method != "GET") {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.doOutput = true
            c.outputStream.use { it.write(form.toByteArray()) }
        }
        val code = c.responseCode
        val body = (if (code < 400) c.inputStream else c.errorStream)?.use { String(it.readBytes()) }.orEmpty()
        return code to body
    }

    /** The phone app's sign-in with a library card: the patron's token. */
    fun phoneToken(card: String, pin: String): String {
        val body = phone("POST", "/core/tokens", form = "username=$card&password=$pin").second
        return Regex("\"token\"\\s*:\\s*\"([^\"]+)\"").find(body)!!.groupValues[1]
    }
}

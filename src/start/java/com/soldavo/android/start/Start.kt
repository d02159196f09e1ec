package com.soldavo.android.start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app in Robolectric, its host here, the way a device does, against the
 * stand-in server (stubs/server) on a free port. Run it with `./start phone|tv [uri]` (README.md);
 * it is no test, and `mvn test` does not run it (its name matches no test pattern).
 *
 * Robolectric creates the manifest's App; the start then sends the launcher intent (MAIN with
 * LAUNCHER, or LEANBACK_LAUNCHER on a television), with the URI as its data where one is given,
 * and follows each activity that the app starts until the app waits for its user. For each
 * screen it prints the activity's class and the texts it shows, and saves a picture of it under
 * target/screens/. The device's part (network, bound and started services, the platform package)
 * is in [Device].
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            println("stand-in server: " + Device.startServer())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = Device.stopServer()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun phone() = launch(Intent.CATEGORY_LAUNCHER, "phone")

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun tv() {
        launch(Intent.CATEGORY_LEANBACK_LAUNCHER, "tv", television = true)
    }

    private fun launch(category: String, name: String, television: Boolean = false) {
        val device = Device().install()
        if (television) device.television()
        val dir = File("target/screens")
        dir.listFiles()?.filter { it.name.startsWith("$name-") }?.forEach { it.delete() }
        var count = 0
        val shown = mutableSetOf<Activity>()
        fun show(activity: Activity) {
            if (!shown.add(activity)) return
            count++
            val picture = try {
                device.picture(String.format("%s-%02d-%s", name, count, activity.javaClass.simpleName), dir, activity).path
            } catch (t: Throwable) {
                "(no picture: $t)"
            }
            println("== screen $count: ${activity.javaClass.name}")
            device.texts(activity).forEach { println("   | $it") }
            println("   picture: $picture")
        }
        device.beforeLeaving = { show(it) }

        // the services the device created at install (the media browser service) have had their
        // network reported, as on a device that has been on for a moment before the user starts the app
        device.settle(1_500)

        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).firstOrNull()
            ?: throw IllegalStateException("no $category activity in the manifest")
        val intent = Intent(Intent.ACTION_MAIN).addCategory(category)
            .setClassName(info.activityInfo.packageName, info.activityInfo.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        System.getProperty("start.uri")?.takeIf { it.isNotBlank() }?.let { intent.data = Uri.parse(it) }
        println("launching ${info.activityInfo.name}" + (intent.data?.let { " with $it" } ?: ""))
        device.open(intent)
        device.idle(quietMs = System.getProperty("start.quietMs", "6000").toLong(), timeoutMs = 120_000)
        device.top?.let { show(it) } ?: println("the app shows no screen")
        println("activities started: ${device.started}")
    }
}

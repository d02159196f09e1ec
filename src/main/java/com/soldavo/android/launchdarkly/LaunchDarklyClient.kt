/*
 * Describes the app, the device and, when someone is signed in, the user to LaunchDarkly as one
 * multi-kind context, and creates the LDClient with that context during construction.
 * onConfigurationUpdated rebuilds the context and re-identifies the client. The user part is added
 * only when getUser returns a user whose userId is not blank, so a signed-out context holds just
 * the app and device kinds.
 */
package com.soldavo.android.launchdarkly

import android.app.Application
import android.os.Build
import com.soldavo.android.bean.Environment
import com.soldavo.android.bean.v4.User
import com.soldavo.android.sqlite.UserPreferencesDataStore
import com.soldavo.android.util.getICUFormatLocale
import com.soldavo.android.util.appName
import com.soldavo.android.util.getDeviceId
import com.launchdarkly.sdk.ContextKind
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.LDClient

@Suppress("DEPRECATION")
class LaunchDarklyClient(
    application: Application,
    private val environment: Environment,
    private val userPreferencesDataStore: UserPreferencesDataStore,
    private val getUser: () -> User?
) {

    /**
     * @see com.soldavo.android.launchdarkly.LaunchDarklyClient.buildMultiKindContext
     */

    fun onConfigurationUpdated() {
        // Exceptions from identify or from waiting on its result are swallowed; get() blocks the
        // calling thread until identification finishes.
        runCatching {
            client.identify(
                buildMultiKindContext()
            ).get()
        }
    }

    /**
     * Gives Launch Darkly more data about the device, the app and the signed in user.
     */

    fun buildMultiKindContext(): LDContext {
        // Read on every build, so a re-identify picks up a changed kids mode setting.
        val kidsMode = userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")

        val multiContextBuilder = LDContext.multiBuilder()

        // Add contexts and target to the multi-context. At least one individual
        // context is required.

        multiContextBuilder.add(
            LDContext.builder(
                ContextKind.DEFAULT,
                "$appName-4.84.3"
            )
                .kind("app")
                // Custom attributes for app context
                .set("app", appName)
                .set("version", "4.84.3")
                .build()
        )

        // The device context is keyed by the device ID, so flag targeting can tell devices apart.
        multiContextBuilder.add(
            LDContext.builder(
                ContextKind.DEFAULT,
                getDeviceId()
            )
                .kind("device")
                // Custom attributes for device context
                .set("os", appName)
                .set("osVersion", Build.VERSION.RELEASE)
                .set("language", getICUFormatLocale())
                .set("deviceModel", Build.MODEL)
                .build()
        )

        // A null user or a blank userId yields null here, and the add below is skipped.
        getUser.invoke()?.takeIf { it.userId.isNotBlank() }?.let {
            LDContext.builder(
                ContextKind.DEFAULT,
                it.userId
            )
                .set(
                    "libraryId",
                    it.libraryId.toInt()
                )
                .set(
                    "libraryCountryId",
                    it.libraryCountryId.toInt()
                )
                .set(
                    "kidsMode",
                    LDValue.of(
                        kidsMode
                    )
                )
                .build()
        }?.let {
            multiContextBuilder.add(it)
        }

        return multiContextBuilder.build()
    }

    /**
     * Declared after the other members, so the constructor arguments are already set when this
     * first context is built; calling onConfigurationUpdated is valid only after construction.
     */
    val client: LDClient = LDClient.init(application, buildMultiKindContext())
}

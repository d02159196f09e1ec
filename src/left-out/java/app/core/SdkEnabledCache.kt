package app.core

import android.content.Context
import android.content.SharedPreferences

/**
 * A wrapper around a [SharedPreferences] that contains information about the SDK enabled state.
 */
class SdkEnabledCache(context: Context) {
    private val preferences: SharedPreferences = PersistentPreferences(context, BRAZE_PERSISTENT_PREFERENCES_FILE_NAME)

    /**
     * Returns true if the SDK has been disabled for this device.
     */
    fun isSdkDisabled(): Boolean {
        // A missing key reads as false, so the SDK counts as enabled until something writes true.
        return preferences.getBoolean(BRAZE_SDK_DISABLED_KEY, false)
    }

    companion object {
        private const val BRAZE_PERSISTENT_PREFERENCES_FILE_NAME = "persistent.com.appboy.storage.sdk_enabled_cache"
        private const val BRAZE_SDK_DISABLED_KEY = "appboy_sdk_disabled"
    }
}

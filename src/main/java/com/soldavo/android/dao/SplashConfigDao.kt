/*
 * Persists the splash screen configuration in a private preferences file, writing every field in
 * one commit and reading it back into a SplashConfig with empty, false or zero defaults. On
 * construction it converts an older single image_name entry into separate online and local image
 * URL entries built through SplashScreenUtil, then drops the old key.
 */
package com.soldavo.android.dao

import android.content.Context
import android.text.TextUtils

import com.soldavo.android.util.SplashScreenUtil
import com.soldavo.android.bean.SplashConfig

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

private const val PREF_SPLASH_CONFIG = "hoopla.preferences.splash_config"
private const val PREF_KEY_CACHED = "cached"
private const val PREF_KEY_LIBRARY_ID = "library_id"
private const val PREF_KEY_DISPLAY_TEXT = "display_text"
private const val PREF_KEY_TEXT_COLOR = "text_color"
private const val PREF_KEY_IMAGE_NAME = "image_name"
private const val PREF_KEY_BACKGROUND_COLOR = "background_color"
private const val PREF_KEY_SECONDS = "seconds"
private const val PREF_KEY_ENABLED = "enabled"
private const val KEY_ONLINE_IMAGE_URL = "KEY_ONLINE_IMAGE_URL"
private const val KEY_LOCAL_IMAGE_URL = "KEY_LOCAL_IMAGE_URL"

class SplashConfigDao : PrefsDao() {

    init {
        preferences = getSharedPreferences(PREF_SPLASH_CONFIG, Context.MODE_PRIVATE)
        val imageName = preferences.getString(PREF_KEY_IMAGE_NAME, "") ?: ""
        // Migrates the old image name entry to the online and local image urls
        if (!TextUtils.isEmpty(imageName) && (!preferences.contains(KEY_ONLINE_IMAGE_URL) || !preferences.contains(KEY_LOCAL_IMAGE_URL))) {
            // Any Throwable from the URL lookups or the write is swallowed before commit, leaving
            // image_name in place so the migration runs again the next time this DAO is built.
            try {
                var localImageName: String
                // When cached is true, image_name itself becomes the local URL and only the text
                // after its last slash feeds the online URL, e.g. dir/splash.png gives splash.png;
                // with no slash, lastIndexOf returns -1 and the whole name is used.
                val onlineImageUrl: String = if (preferences.getBoolean(PREF_KEY_CACHED, false)) {
                    localImageName = imageName
                    SplashScreenUtil.getFullyQualifiedSplashScreenImageUrl(
                            FrameworkServiceFactory.getInstance().environment,
                            imageName.substring(imageName.lastIndexOf("/") + 1)
                    )
                } else {
                    // Otherwise the whole stored name feeds the online URL and the local URL is
                    // derived from the framework context.
                    val url = SplashScreenUtil.getFullyQualifiedSplashScreenImageUrl(FrameworkServiceFactory.getInstance().environment, imageName)
                    localImageName = SplashScreenUtil.getFullyQualifiedOfflineSplashScreenImageUrl(FrameworkServiceFactory.getInstance().context, imageName)
                    url
                }
                // Removing image_name in the same commit that writes both URLs makes the migration
                // condition false afterwards, so a successful run happens once.
                preferences.edit()
                        .remove(PREF_KEY_IMAGE_NAME)
                        .putString(KEY_LOCAL_IMAGE_URL, localImageName)
                        .putString(KEY_ONLINE_IMAGE_URL, onlineImageUrl)
                        .commit()
            } catch (e: Throwable) {
                // best effort
            }
        }
    }

    /**
     * Unset keys come back as false, empty strings or 0, so a config is returned even before
     * anything was stored.
     */
    fun fetchSplashConfig(): SplashConfig {
        return SplashConfig(
                preferences.getBoolean(PREF_KEY_CACHED, false),
                preferences.getString(PREF_KEY_DISPLAY_TEXT, ""),
                preferences.getString(PREF_KEY_TEXT_COLOR, ""),
                preferences.getString(KEY_ONLINE_IMAGE_URL, ""),
                preferences.getString(KEY_LOCAL_IMAGE_URL, ""),
                preferences.getString(PREF_KEY_BACKGROUND_COLOR, ""),
                preferences.getLong(PREF_KEY_SECONDS, 0L),
                preferences.getBoolean(PREF_KEY_ENABLED, false)
        )
    }

    /**
     * commit() writes synchronously on the calling thread and its boolean result is discarded.
     */
    fun storeSplashConfig(splashConfig: SplashConfig) {
        preferences.edit()
                .putBoolean(PREF_KEY_CACHED, splashConfig.isImageCached)
                .putString(PREF_KEY_DISPLAY_TEXT, splashConfig.displayText)
                .putString(PREF_KEY_TEXT_COLOR, splashConfig.textColor)
                .putString(KEY_ONLINE_IMAGE_URL, splashConfig.onlineImageUrl)
                .putString(KEY_LOCAL_IMAGE_URL, splashConfig.localImageUrl)
                .putString(PREF_KEY_BACKGROUND_COLOR, splashConfig.backgroundColor)
                .putLong(PREF_KEY_SECONDS, splashConfig.milliseconds)
                .putBoolean(PREF_KEY_ENABLED, splashConfig.enabled)
                .commit()
    }
}

/*
 * Wraps one SharedPreferences file, chosen by a numeric kind, and reads and writes app links,
 * review-prompt status, the terms timestamp, branding and splash settings in it. The one-argument
 * constructor opens the file and, for some kinds, migrates or removes old keys before returning.
 * The two-argument constructor opens nothing, so level must be assigned before any read or write
 * method runs, because each of them casts level to non-null and throws otherwise. A method only
 * finds its keys when the instance was built with the matching kind; for example, splash keys live
 * in the kind-5 file.
 */
package com.soldavo.android.dao

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import com.soldavo.android.app.App
import com.soldavo.android.bean.LibraryBrandingData
import com.soldavo.android.bean.SplashConfig
import com.soldavo.android.util.SplashScreenUtil.getFullyQualifiedOfflineSplashScreenImageUrl
import com.soldavo.android.util.SplashScreenUtil.getFullyQualifiedSplashScreenImageUrl
import com.soldavo.android.bean.v4.ReviewPromptStatus
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class AppLinkPrefsDao : PrefsDao {

    // The open preferences file, kept in PrefsDao.preferences.
    var level: SharedPreferences?
        get() = preferences
        set(value) {
            preferences = value
        }

    // kind selects which preferences file backs this instance
    constructor(kind: Int) : super() {
        // Kinds 1, 3, 4 and 6 only open a file, while 5, 7 and 8 also rewrite keys. Kind 2, and
        // any unlisted value such as 0, falls to the app-links file.
        when (kind) {
            1 -> level = getSharedPreferences("hoopla.preferences.app_review")
            3 -> level = getSharedPreferences("hoopla.preferences.app_notification")
            4 -> level = getSharedPreferences("com.soldavo.android.dao.ReadAlongReaderPrefsDao")
            5 -> {
                val sharedPreferences = getSharedPreferences("hoopla.preferences.splash_config")
                level = sharedPreferences
                // Migration runs only when an old image_name value exists and either new URL key
                // is missing. A successful commit removes image_name, so later constructions skip
                // this block.
                var imageUrl = sharedPreferences.getString("image_name", "") ?: ""
                if (!TextUtils.isEmpty(imageUrl) && (!(level as SharedPreferences).contains("KEY_ONLINE_IMAGE_URL") || !(level as SharedPreferences).contains("KEY_LOCAL_IMAGE_URL"))) {
                    // Any failure leaves image_name in place, so the migration is retried the next
                    // time a kind-5 instance is built.
                    try {
                        val onlineImageUrl: String
                        if ((level as SharedPreferences).getBoolean("cached", false)) {
                            // For a cached image, the online URL is built from the last path
                            // segment only: "a/b/splash.png" gives "splash.png", and a value with
                            // no slash is kept whole (-1 + 1 = 0). The local URL keeps the stored
                            // value unchanged.
                            val fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1)
                            onlineImageUrl = getFullyQualifiedSplashScreenImageUrl(FrameworkServiceFactory.getInstance().environment, fileName)
                        } else {
                            // For an uncached image, the full stored value builds both the online
                            // URL and, by replacing imageUrl, the offline one.
                            onlineImageUrl = getFullyQualifiedSplashScreenImageUrl(FrameworkServiceFactory.getInstance().environment, imageUrl)
                            imageUrl = getFullyQualifiedOfflineSplashScreenImageUrl(App.getInstance(), imageUrl)
                        }
                        (level as SharedPreferences).edit().remove("image_name").putString("KEY_LOCAL_IMAGE_URL", imageUrl).putString("KEY_ONLINE_IMAGE_URL", onlineImageUrl).commit()
                    } catch (e: Throwable) {
                        // migration failures are ignored
                    }
                }
            }
            6 -> level = getSharedPreferences("com.soldavo.android.dao.TermsAndConditionsPrefsDao")
            7 -> {
                val sharedPreferences = getSharedPreferences("com.soldavo.preferences:UpgradePreferences")
                // level is assigned before the cleanup, so it stays usable even if the removal
                // below fails.
                level = sharedPreferences
                try {
                    // apply queues the removal of the four keys and returns before the write
                    // reaches disk.
                    sharedPreferences.edit().remove("com.soldavo.preferences:UpgradePreferences:PREF_HLS_CLEANED").remove("com.soldavo.preferences:UpgradePreferences:PREF_UPGRADE_DASH_SERVERLESS").remove("com.soldavo.preferences:UpgradePreferences:APP_VERSION").remove("com.soldavo.preferences:UpgradePreferences:PREF_CHROME_VERSION_LOGGED").apply()
                } catch (t: Throwable) {
                    // cleanup failures are ignored
                }
            }
            8 -> {
                val sharedPreferences = getSharedPreferences("com.soldavo.android.service.TutorialPreferenceService")
                level = sharedPreferences
                // commit makes the constructor block until the three tutorial keys are removed.
                // Unlike kind 7, nothing catches an exception here, so it propagates to the
                // caller.
                sharedPreferences.edit().remove("browse_action").remove("browse_kind_4_0").remove("KEY_MULTIPLE_PATRONS_TUTORIAL").commit()
            }
            else -> level = getSharedPreferences("hoopla.preferences.app_links")
        }
    }

    // Opens no file; the caller assigns level itself.
    constructor(kind: Int, selector: Int) : super()

    // Mode 0 opens the file privately.
    fun getSharedPreferences(name: String): SharedPreferences = getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Missing keys fall back to false, empty strings or 0. An empty or unmigrated file therefore
     * yields a config with enabled false and empty URLs.
     */
    fun fetchSplashConfig(): SplashConfig {
        return SplashConfig((level as SharedPreferences).getBoolean("cached", false), (level as SharedPreferences).getString("display_text", ""), (level as SharedPreferences).getString("text_color", ""), (level as SharedPreferences).getString("KEY_ONLINE_IMAGE_URL", ""), (level as SharedPreferences).getString("KEY_LOCAL_IMAGE_URL", ""), (level as SharedPreferences).getString("background_color", ""), (level as SharedPreferences).getLong("seconds", 0L), (level as SharedPreferences).getBoolean("enabled", false))
    }

    /**
     * Each field is -1 when its key was never written, so callers can tell a missing value from a
     * recorded one.
     */
    fun getReviewPromptStatus(): ReviewPromptStatus {
        val reviewPromptStatus = ReviewPromptStatus()
        reviewPromptStatus.firstOpened = (level as SharedPreferences).getLong("app_review.KEY_FIRST_OPENED", -1L)
        reviewPromptStatus.firstOpenedVersion = (level as SharedPreferences).getInt("app_review.KEY_FIRST_OPENED_VERSION", -1)
        reviewPromptStatus.lastPrompt = (level as SharedPreferences).getLong("app_review.KEY_LAST_PROMPT", -1L)
        reviewPromptStatus.lastPromptVersion = (level as SharedPreferences).getInt("app_review.KEY_LAST_PROMPT_VERSION", -1)
        reviewPromptStatus.lastPromptResponse = (level as SharedPreferences).getInt("app_review.KEY_LAST_PROMPT_RESPONSE", -1)
        return reviewPromptStatus
    }

    // A null link is stored as Uri.EMPTY's text, so the key is always written; commit blocks until saved.
    fun storeLink(link: Uri?) {
        (level as SharedPreferences).edit().putString("app_link.KEY_APP_LINK", (link ?: Uri.EMPTY).toString()).commit()
    }

    /**
     * commit blocks until the timestamp is stored under LAST_TIME_CHECK.
     */
    fun setLastTermsAndConditionsTimestampCheck(timeStamp: Long) {
        (level as SharedPreferences).edit().putLong("LAST_TIME_CHECK", timeStamp).commit()
    }

    /**
     * Writes the current wall-clock time, the fixed 1030 as KEY_LAST_PROMPT_VERSION, and the given
     * state in one commit. getReviewPromptStatus then returns them as lastPrompt,
     * lastPromptVersion and lastPromptResponse.
     */
    fun setPromptResponse(state: Int) {
        (level as SharedPreferences).edit().putLong("app_review.KEY_LAST_PROMPT", System.currentTimeMillis()).putInt("app_review.KEY_LAST_PROMPT_VERSION", 1030).putInt("app_review.KEY_LAST_PROMPT_RESPONSE", state).commit()
    }

    /**
     * This is the only writer here that uses apply, so it returns before the data reaches disk.
     * background_color is the same key that storeSplashConfig writes, so within one file the later
     * write wins.
     */
    fun storeBrandingData(brandingData: LibraryBrandingData) {
        (level as SharedPreferences).edit().putString("background_color", brandingData.backgroundColor).putString("local_logo_url", brandingData.localLogoUrl).putString("logo_url", brandingData.logoUrl).apply()
    }

    /**
     * Writes the exact keys that fetchSplashConfig reads, in one commit. The milliseconds property
     * goes under the seconds key, and fetchSplashConfig passes that value back as the seventh
     * constructor argument.
     */
    fun storeSplashConfig(splashConfig: SplashConfig) {
        (level as SharedPreferences).edit().putBoolean("cached", splashConfig.isImageCached).putString("display_text", splashConfig.displayText).putString("text_color", splashConfig.textColor).putString("KEY_ONLINE_IMAGE_URL", splashConfig.onlineImageUrl).putString("KEY_LOCAL_IMAGE_URL", splashConfig.localImageUrl).putString("background_color", splashConfig.backgroundColor).putLong("seconds", splashConfig.milliseconds).putBoolean("enabled", splashConfig.enabled).commit()
    }
}

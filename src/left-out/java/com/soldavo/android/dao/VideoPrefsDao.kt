/*
 * Opens one of several SharedPreferences files, chosen by an integer selector, and keeps it in the
 * inherited mShimmer field. Some selectors also clean up or migrate that file first. The methods
 * below cast mShimmer back to SharedPreferences and read or write splash, branding, review-prompt
 * or terms-check keys. The splash readers rely on the keys that selector 7 migrates. Writes made
 * with commit finish synchronously, while writes made with apply are queued.
 */
package com.soldavo.android.dao

import android.content.SharedPreferences
import android.text.TextUtils

import com.soldavo.android.app.App
import com.soldavo.android.bean.LibraryBrandingData
import com.soldavo.android.bean.SplashConfig
import com.soldavo.android.bean.v4.ReviewPromptStatus
import com.soldavo.android.util.getFullyQualifiedOfflineSplashScreenImageUrl
import com.soldavo.android.util.getFullyQualifiedSplashScreenImageUrl

class VideoPrefsDao : com.facebook.shimmer.Shimmer.Builder {

    /**
     * Each selector names a preference file, and 3 or any unlisted value falls to the default
     * file. Selectors 7, 10 and 11 also edit their file before it is stored.
     */
    constructor(className: Int) : super(8, false) {
        mShimmer = when (className) {
            1 -> getSharedPreferences("hoopla.preferences.app_links")
            2 -> getSharedPreferences("hoopla.preferences.app_review")
            4 -> getSharedPreferences("hoopla.preferences.app_notification")
            5 -> getSharedPreferences(ONBOARDING_PREFS_NAME)
            6 -> getSharedPreferences("com.soldavo.android.dao.ReadAlongReaderPrefsDao")
            7 -> {
                val splashConfigPrefs: SharedPreferences = getSharedPreferences("hoopla.preferences.splash_config")
                // The empty default means a missing old key skips the migration entirely.
                val oldSplashConfigImageUrl = splashConfigPrefs.getString("image_name", "")
                // migrate the old image name to an online and a local image url
                if (!TextUtils.isEmpty(oldSplashConfigImageUrl)
                    && (!splashConfigPrefs.contains("KEY_ONLINE_IMAGE_URL")
                            || !splashConfigPrefs.contains("KEY_LOCAL_IMAGE_URL"))
                ) {
                    try {
                        val newSplashConfigLocalUrl: String
                        val newSplashConfigImageUrl: String
                        // When the image was cached, the old value becomes the local URL and only
                        // its last path segment builds the online URL. For example, a value ending
                        // in /splash.png yields the name splash.png. Otherwise the old value is
                        // used whole to build both URLs.
                        if (splashConfigPrefs.getBoolean("cached", false)) {
                            val imageName = oldSplashConfigImageUrl!!.substring(oldSplashConfigImageUrl.lastIndexOf("/") + 1)
                            newSplashConfigImageUrl = getFullyQualifiedSplashScreenImageUrl(
                                App.getInstance().environment,
                                imageName
                            )
                            newSplashConfigLocalUrl = oldSplashConfigImageUrl
                        } else {
                            newSplashConfigImageUrl = getFullyQualifiedSplashScreenImageUrl(
                                App.getInstance().environment,
                                oldSplashConfigImageUrl!!
                            )
                            newSplashConfigLocalUrl = getFullyQualifiedOfflineSplashScreenImageUrl(
                                App.getInstance(),
                                oldSplashConfigImageUrl
                            )
                        }
                        // Removing image_name means the check above fails on later constructions,
                        // so the migration runs once. If anything throws before this point,
                        // nothing is written and the migration is retried next time.
                        splashConfigPrefs.edit()
                            .remove("image_name")
                            .putString("KEY_LOCAL_IMAGE_URL", newSplashConfigLocalUrl)
                            .putString("KEY_ONLINE_IMAGE_URL", newSplashConfigImageUrl)
                            .commit()
                    } catch (t: Throwable) {
                    }
                }
                splashConfigPrefs
            }
            8 -> getSharedPreferences("com.soldavo.android.dao.TermsAndConditionsPrefsDao")
            9 -> getSharedPreferences("com.soldavo.android.dao.TitleDetailsPrefsDao")
            10 -> {
                val upgradePrefs = getSharedPreferences("com.soldavo.preferences:UpgradePreferences")
                try {
                    // These four upgrade keys are removed each time selector 10 is used. The write
                    // is queued with apply, and any failure is ignored.
                    upgradePrefs.edit()
                        .remove("com.soldavo.preferences:UpgradePreferences:PREF_HLS_CLEANED")
                        .remove("com.soldavo.preferences:UpgradePreferences:PREF_UPGRADE_DASH_SERVERLESS")
                        .remove("com.soldavo.preferences:UpgradePreferences:APP_VERSION")
                        .remove("com.soldavo.preferences:UpgradePreferences:PREF_CHROME_VERSION_LOGGED")
                        .apply()
                } catch (t: Throwable) {
                }
                upgradePrefs
            }
            11 -> {
                getSharedPreferences("com.soldavo.android.service.TutorialPreferenceService").run {
                    // Removes three tutorial keys synchronously on every construction with
                    // selector 11, then yields the same preferences through this.
                    edit().remove("browse_action")
                        .remove("browse_kind_4_0")
                        .remove("KEY_MULTIPLE_PATRONS_TUTORIAL")
                        .commit()
                    this
                }
            }
            else -> getSharedPreferences(NAME)
        }
    }

    /**
     * Reads the keys that storeSplashConfig and the selector 7 migration write. A missing key
     * comes back as an empty string, false or 0.
     */
    fun fetchSplashConfig(): SplashConfig {
        return SplashConfig(
            isImageCached = (mShimmer as SharedPreferences).getBoolean("cached", false),
            displayText = (mShimmer as SharedPreferences).getString("display_text", ""),
            textColor = (mShimmer as SharedPreferences).getString("text_color", ""),
            onlineImageUrl = (mShimmer as SharedPreferences).getString("KEY_ONLINE_IMAGE_URL", ""),
            localImageUrl = (mShimmer as SharedPreferences).getString("KEY_LOCAL_IMAGE_URL", ""),
            backgroundColor = (mShimmer as SharedPreferences).getString("background_color", ""),
            milliseconds = (mShimmer as SharedPreferences).getLong("seconds", 0L),
            enabled = (mShimmer as SharedPreferences).getBoolean("enabled", false)
        )
    }

    /**
     * Passes both arguments straight to the superclass without opening any preferences file.
     */
    constructor(className: Int, autoStart: Boolean) : super(className, autoStart)

    companion object {
        private const val ONBOARDING_PREFS_NAME = "compat_prefs"
        private const val NAME = "video_prefs"
    }

    /**
     * background_color is also written by storeSplashConfig, so if both write to one file,
     * whichever runs last wins.
     */
    fun storeBrandingData(brandingData: LibraryBrandingData) {
        (mShimmer as SharedPreferences).edit()
            .putString("background_color", brandingData.backgroundColor)
            .putString("local_logo_url", brandingData.localLogoUrl)
            .putString("logo_url", brandingData.logoUrl)
            .apply()
    }

    /**
     * milliseconds is stored under the key seconds, and fetchSplashConfig reads that same key, so
     * the value round-trips unchanged.
     */
    fun storeSplashConfig(splashConfig: SplashConfig) {
        (mShimmer as SharedPreferences).edit()
            .putBoolean("cached", splashConfig.isImageCached)
            .putString("display_text", splashConfig.displayText)
            .putString("text_color", splashConfig.textColor)
            .putString("KEY_ONLINE_IMAGE_URL", splashConfig.onlineImageUrl)
            .putString("KEY_LOCAL_IMAGE_URL", splashConfig.localImageUrl)
            .putString("background_color", splashConfig.backgroundColor)
            .putLong("seconds", splashConfig.milliseconds)
            .putBoolean("enabled", splashConfig.enabled)
            .commit()
    }

    /**
     * Every field defaults to -1 when its key is absent, which separates a value never recorded
     * from a real timestamp or version.
     */
    val reviewPromptStatus: ReviewPromptStatus
        get() {
            val status = ReviewPromptStatus()
            status.firstOpened = (mShimmer as SharedPreferences).getLong("app_review.KEY_FIRST_OPENED", -1)
            status.firstOpenedVersion = (mShimmer as SharedPreferences).getInt("app_review.KEY_FIRST_OPENED_VERSION", -1)
            status.lastPrompt = (mShimmer as SharedPreferences).getLong("app_review.KEY_LAST_PROMPT", -1)
            status.lastPromptVersion = (mShimmer as SharedPreferences).getInt("app_review.KEY_LAST_PROMPT_VERSION", -1)
            status.lastPromptResponse = (mShimmer as SharedPreferences).getInt("app_review.KEY_LAST_PROMPT_RESPONSE", -1)
            return status
        }

    /**
     * Written with commit, so the timestamp is saved before the call returns.
     */
    fun setLastTermsAndConditionsTimestampCheck(timestamp: Long) {
        (mShimmer as SharedPreferences).edit().putLong("LAST_TIME_CHECK", timestamp).commit()
    }

    /**
     * Records the current time, a fixed version number and the given response in one commit, so
     * reviewPromptStatus sees all three updated together.
     */
    fun setPromptResponse(response: Int) {
        (mShimmer as SharedPreferences).edit()
            .putLong("app_review.KEY_LAST_PROMPT", System.currentTimeMillis())
            .putInt("app_review.KEY_LAST_PROMPT_VERSION", 1026)
            .putInt("app_review.KEY_LAST_PROMPT_RESPONSE", response)
            .commit()
    }
}

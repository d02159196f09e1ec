package com.soldavo.android.util

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.webservices.manager.WebServiceUrlProviderImpl

class DeviceConfiguration(val context: App) {
    val smartPhone: Boolean = context.resources.getBoolean(R.bool.smartphone)
    /**
     * Low memory means under 1500 MiB of total RAM. totalMem is in bytes, so 2 GiB reads as 2048
     * and is not low. If reading it fails, the device counts as not low, so full-size images are
     * chosen.
     */
    val lowMemory: Boolean = run {
        try {
            val memInfo = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memInfo)
            memInfo.totalMem / (1024 * 1024) < 1500
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Any exception reports light mode.
     */
    fun isAppInDarkMode() : Boolean =
        try {
            // Before Android 10 only an explicit MODE_NIGHT_YES counts. The follow-system setting
            // is honored from Android 10 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
            } else {
                AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ||
                        (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM && isDeviceInDarkMode())
            }
        } catch (ignore: Throwable) {
            false
        }

    fun isDeviceInDarkMode() : Boolean =
        try {
            (context.resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
        } catch (ignore: Throwable) {
            false
        }

    fun getDeviceId() : String? =
        try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (ignore: Throwable) {
            ""
        }

    /**
     * Checks if the device that the Application is running on is a tablet or smartphone.
     */
    fun isSmartphone(reread: Boolean): Boolean {
        // The cached value is read once at construction; pass true to read the resource again for
        // the current configuration.
        return if (reread) context.resources.getBoolean(R.bool.smartphone) else smartPhone
    }

    /**
     * Checks if the device is in portrait orientation.
     */
    fun isPortraitOrientation(): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Returns the number of items that should be displayed per row in any carousel based on the
     * resource value in `R.integer.browse_titles_per_row`.
     */
    fun getItemsPerRow() : Int {
        return context.resources.getInteger(R.integer.browse_titles_per_row)
    }

    fun getHomeCardsPerRow() : Int {
        return context.resources.getInteger(R.integer.home_cards_per_row)
    }

    fun getDensity() : Int {
        // Truncates, so a density of 2.625 returns 2 and 1.5 returns 1.
        return context.resources.displayMetrics.density.toInt()
    }

    fun getValueAsDP(value: Int) : Int {
        // Scales by the display density and truncates: 10 at density 2.625 gives 26.
        return (value * context.resources.displayMetrics.density).toInt()
    }

    fun getScreedWidth() : Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getPromoWidth() : Int {
        // Phones, and tablets in portrait, get two thirds of the screen width; tablets in
        // landscape get one third. A 1080-pixel screen gives 720 or 360.
        var promoWidth = if (isSmartphone(false) || isPortraitOrientation()) {
            2 * getScreedWidth() / 3
        } else {
            getScreedWidth() / 3
        }

        // The max_promo_width cap applies only on phones.
        if (isSmartphone(false)) {
            val maxPromoDimen = context.resources.getDimensionPixelSize(R.dimen.max_promo_width)
            if (promoWidth > maxPromoDimen) {
                promoWidth = maxPromoDimen
            }
        }

        return promoWidth
    }

    fun getThumbnailWidth() : Int {
        val between = context.resources.getDimensionPixelSize(R.dimen.recycler_view_column_between_width)
        val itemsPerRow = getItemsPerRow()
        // Each item loses two gaps of the column spacing: a 1080-pixel screen, 8-pixel gaps and 3
        // per row give (1080 - 48) / 3 = 344.
        return (getScreedWidth() - (2 * between * itemsPerRow)) / itemsPerRow
    }

    fun getEbookThumbnailHeight() : Int {
        // Keeps a 270:432 aspect, multiplying first so precision is not lost: 344 gives 550.
        return getThumbnailWidth() * 432 / 270
    }

    /**
     * Returns the optimum thumbnail size based on the device memory and returns the corresponding URL.
     *
     * @param artKey Thumbnail key
     * @return image URL
     */
    fun getThumbnail(artKey: String) : String {
        // Low-memory devices request the smaller file suffix, as every cover-art getter below
        // does.
        return "${coverHost("https://covers.example")}/${artKey}${if (lowMemory) "_180.jpeg" else "_270.jpeg"}"
    }

    /**
     * Returns the optimum size of the comic cover-art based on the device memory and returns the corresponding URL.
     *
     * @param artKey Cover-art key
     * @return image URL
     */
    fun getComicCoverArt(artKey: String) : String {
        return "${coverHost("https://covers.example")}/${artKey}${if (lowMemory) "_270.jpeg" else "_640.jpeg"}"
    }

    /**
     * Returns the optimum size of the eBook cover-art based on the device memory and returns the corresponding URL.
     *
     * @param artKey Cover-art key
     * @return image URL
     */
    fun getEbookCoverArt(artKey: String) : String {
        return "${coverHost("https://covers.example")}/${artKey}${if (lowMemory) "_270.jpeg" else "_320.jpeg"}"
    }

    /**
     * Returns the optimum size of the Audiobook cover-art based on the device memory and returns the corresponding URL.
     *
     * @param artKey Cover-art key
     * @return image URL
     */
    fun getAudiobookCoverArt(artKey: String) : String {
        return "${coverHost("https://covers.example")}/${artKey}${if (lowMemory) "_270.jpeg" else "_1080.jpeg"}"
    }

    /**
     * Returns the optimum size of the music audio track cover art.
     *
     * @param artKey Cover-art key
     * @return image URL
     */
    fun getMusicCoverArt(artKey: String) : String {
        return "${coverHost("https://covers.example")}/${artKey}${if (lowMemory) "_270.jpeg" else "_916.jpeg"}"
    }

    val infiniteScrollLimit: Int get() {
        // Seven rows of items: 3 per row gives 21.
        return 7 * getItemsPerRow()
    }

    /**
     * Returns the optimum size of the Video cover-art based on the device memory and returns the corresponding URL.
     *
     * @param artKey Cover-art key
     * @return image URL
     */
    fun getVideoCoverArt(artKey: String) : String {
        return "${coverHost("https://covers.example")}/${artKey}${if (lowMemory) "_270.jpeg" else "_640.jpeg"}"
    }

    companion object {
        /**
         * Returns the URL of the music artist's square thumbnail.
         *
         * @param key Cover-art key
         * @return image URL
         */
        fun getArtistThumbnail(key: String) : String {
            return "${coverHost("https://artists.example")}/${key}_square.jpg"
        }

        /** The given image host, or the soldavo.server setting's placeholder covers under /dash/covers/. */
        @JvmStatic
        fun coverHost(host: String): String =
            System.getProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY)?.let { "$it/dash/covers" } ?: host
    }

    @Suppress("KotlinConstantConditions")
    fun isTargetingAndroid15OrLater(): Boolean {
        return try {
            val packageInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
            // Any failure to read the application info reports false.
            packageInfo.targetSdkVersion >= 35 // Android 15 (VANILLA_ICE_CREAM) API Level is 35
        } catch (ignored: Exception) {
            false
        }
    }
}

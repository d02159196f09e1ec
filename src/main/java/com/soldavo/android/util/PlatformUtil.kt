package com.soldavo.android.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import com.soldavo.android.R
import com.soldavo.android.service.Framework

/**
 * What kind of device the app runs on: a TV (leanback screens) or a phone or tablet.
 */
object PlatformUtil {

    /**
     * True when the device is in television UI mode.
     */
    @JvmStatic
    fun isTVPlatform(): Boolean =
            try {
                val uiModeManager = Framework.applicationContext.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
            } catch (e: Throwable) {
                false
            }

    @JvmStatic
    fun isPortrait(context: Context): Boolean =
            context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    @JvmStatic
    fun isSmartPhoneDevice(context: Context): Boolean = context.resources.getBoolean(R.bool.smartphone)
}

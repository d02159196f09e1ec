package com.soldavo.android.controller

import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.bean.BrandingData
import com.soldavo.android.task.v2.LogoutTask

interface SettingsController {

    var callback: Callback?

    val businessAnalyticsService: BusinessAnalyticsService

    fun isValidPin(pin: String): PinValidationOutcome

    fun isKidsModePinSet(): Boolean

    fun isKidsModeActive(): Boolean

    fun enableKidsModeWithPin(pin: String)

    fun disableKidsModeWithPin(pin: String): KidsModeOutcome

    fun sendForgotPinEmail()

    /**
     * Refetches the library branding after the settings were saved.
     */
    fun onSettingsSaved()

    enum class PinValidationOutcome {
        VALID,
        INVALID_LENGTH
    }

    enum class KidsModeOutcome {
        SUCCESS,
        ERROR_INVALID_PIN
    }

    interface Callback : LogoutTask.LogoutCallback {
        fun onBrandingDataLoaded(brandingData: BrandingData)
    }
}

package com.soldavo.android.controller

import android.os.AsyncTask
import android.util.Patterns
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.bean.BrandingData
import com.soldavo.android.bean.Patron
import com.soldavo.android.bean.PatronData
import com.soldavo.android.download.MountPoint
import com.soldavo.android.download.StorageUtil
import com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.task.v2.ControllerWSAsyncTask
import com.soldavo.android.task.v2.ErrorHandler
import com.soldavo.android.task.v2.LogoutTask
import com.soldavo.android.task.v2.WSAsyncTask
import kotlinx.coroutines.runBlocking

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

    // The members below serve the account settings screen (NewSettingsActivity). They work on
    // the shared stores and web services, so every implementation gets them as they are.

    fun onActive(callback: Callback) {
        this.callback = callback
    }

    fun onInactive() {
        callback = null
    }

    fun managePatronsSelected() = logSettingsEvent("Manage Patrons")

    fun linkTvDeviceSelected() = logSettingsEvent("Link TV Device")

    fun recommendationSettingsSelected() = logSettingsEvent("Recommendation Settings")

    fun isKidsModeEnabled(): Boolean = isKidsModeActive()

    fun updateKidsMode(enabled: Boolean) {
        Framework.instance.userPreferencesDataStore.setKidsModeEnabled(enabled)
        onKidsModeToggled()
        logSettingsEvent("Kids Mode Toggled$enabled")
    }

    /**
     * Responses cached under the other mode are dropped, and the player widgets reload their lists.
     */
    fun onKidsModeToggled() {}

    fun isHideHistoryEnabled(): Boolean = Framework.instance.userPreferencesDataStore.isHideHistoryEnabled

    /**
     * The server takes "history enabled", the inverse of hidden. The stored flag changes only once
     * the server accepts it.
     */
    fun updateHideHistory(hidden: Boolean) = runUpdate({ it.restWsManager.enableHistory(!hidden) }) {
        Framework.instance.userPreferencesDataStore.setHideHistoryEnabled(hidden)
    }

    fun isWifiOnlyDownloadsEnabled(): Boolean = Framework.instance.userPreferencesDataStore.isWifiOnlyDownloadsEnabled

    fun updateWifiOnlyDownloads(enabled: Boolean) {
        Framework.instance.userPreferencesDataStore.setWifiOnlyDownloadsEnabled(enabled)
        logSettingsEvent("Wifi Only Downloads Toggled$enabled")
    }

    /**
     * A choice exists only with at least two mount points on a device that supports SD cards.
     */
    fun hasAdditionalMountPoints(): Boolean = getMountPoints().size > 1 && StorageUtil.isSDCardSupported()

    fun getMountPoints(): List<MountPoint> = runBlocking { Framework.instance.downloadManager.getMountPoints() }

    /**
     * -1 when no mount point is marked active, which leaves the choice list unselected.
     */
    fun getCurrentMountPointIndex(): Int = getMountPoints().indexOfFirst { it.isActiveMountPoint }

    fun selectMountPoint(mountPoint: MountPoint) = Framework.instance.downloadManager.setMountPoint(mountPoint)

    fun getEmail(): String = Framework.instance.user.email

    fun hasUserConsentedToEmails(): Boolean = Framework.instance.userPreferencesDataStore.isReceiveEmailNotificationEnabled

    fun updateEmailConsent(consent: Boolean) = runUpdate({ it.restWsManager.setConsentReceiveEmails(consent) }) {
        Framework.instance.userPreferencesDataStore.setReceiveEmailNotificationEnabled(consent)
    }

    fun hasUserConsentedToPush(): Boolean = Framework.instance.userPreferencesDataStore.isReceivePushNotificationEnabled

    fun updatePushConsent(consent: Boolean) = runUpdate({ it.restWsManager.setConsentReceiveNotifications(consent) }) {
        Framework.instance.userPreferencesDataStore.setReceivePushNotificationEnabled(consent)
    }

    fun logout() {
        LogoutTask(callback).execute()
    }

    fun updateEmail(email: String) = runUpdate({ updateAccount(it, PatronData().apply { this.email = email }) }) {
        logSettingsEvent("Email", "Change Personal Settings")
    }

    /**
     * The current password is checked by signing in with it before the new one is sent.
     */
    fun updatePassword(currentPassword: String, newPassword: String) = runUpdate({ service ->
        val check = service.restWsManager.getAuthenticationToken(getEmail(), currentPassword)
        if (check == null || check.statusCode != 200) {
            WSAsyncTask.ServerResponse<Patron>(400).apply { errorMessage = service.context.getString(R.string.incorrect_password) }
        } else {
            updateAccount(service, PatronData().apply { password = newPassword })
        }
    }) {
        logSettingsEvent("Password", "Change Personal Settings")
    }

    fun validateNewEmail(newEmail: String, confirmEmail: String, onValid: () -> Unit, onError: (Int) -> Unit) = when {
        !Patterns.EMAIL_ADDRESS.matcher(newEmail).matches() -> onError(R.string.invalid_email_address_error)
        newEmail != confirmEmail -> onError(R.string.email_mismatch_error_toast_message)
        else -> onValid()
    }

    fun validateNewPassword(currentPassword: String, newPassword: String, confirmPassword: String,
                            onValid: () -> Unit, onError: (Int) -> Unit) = when {
        currentPassword.isEmpty() -> onError(R.string.empty_password_error)
        newPassword.isEmpty() -> onError(R.string.generic_password_error_toast_message)
        newPassword != confirmPassword -> onError(R.string.password_mismatch_error_toast_message)
        else -> onValid()
    }

    private fun logSettingsEvent(label: String, action: String = "Change Settings") {
        try {
            FrameworkServiceFactory.getInstance().logEvent("Settings", action, label)
        } catch (ignore: Throwable) { }
    }

    /**
     * Sends the account change, then syncs the user so the stored account matches; a sync that
     * fails on authentication or app version is reported as that error.
     */
    private fun updateAccount(service: FrameworkService, patronData: PatronData): WSAsyncTask.ServerResponse<Patron>? {
        val response = service.restWsManager.update(patronData)
        if (response == null || response.statusCode != 200) return response
        val sync = service.authenticationManager.sync()
        return when (sync.status) {
            AuthenticationManager.Status.AUTH_ERROR -> WSAsyncTask.ServerResponse(401)
            AuthenticationManager.Status.APP_VERSION_ERROR -> WSAsyncTask.ServerResponse<Patron>(412).apply {
                isVersionError = true
                errorMessage = sync.message.ifEmpty { service.context.getString(R.string.version_error_message) }
            }
            else -> response
        }
    }

    /**
     * Runs a web-service change in the background. Success runs onSuccess and then tells the
     * callback; failures reach the callback's error members.
     */
    private fun <T : Any> runUpdate(task: (FrameworkService) -> WSAsyncTask.ServerResponse<T>?, onSuccess: () -> Unit) {
        ControllerWSAsyncTask<T>(
            { service -> task(service) ?: WSAsyncTask.ServerResponse(400) },
            { message -> callback?.onError(message) },
            { _ -> onSuccess(); callback?.onUpdateSuccessful() },
            object : ErrorHandler {
                override fun onAuthenticationError() { callback?.onAuthenticationError() }
                override fun onAppVersionError(errorMessage: String) { callback?.onAppVersionError(errorMessage) }
            }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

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

        fun onAuthenticationError()

        fun onAppVersionError(message: String?)

        fun onError(message: String?)

        /**
         * Called after a change made through runUpdate is accepted; only screens that show the
         * changed account values need it.
         */
        fun onUpdateSuccessful() {}
    }
}

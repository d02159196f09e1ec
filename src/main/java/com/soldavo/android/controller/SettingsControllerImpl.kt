/*
 * Backs the settings screen by checking that a Kids Mode PIN is exactly four digits and by writing
 * the PIN and the kids_mode flag to the user-preferences database. Each Kids Mode toggle then
 * deletes the HTTP cache and refreshes the music and audiobook player widgets. Background work
 * runs on new coroutine scopes over the IO dispatcher. Only the branding coroutine is kept in a
 * field, so each settings save cancels the previous branding fetch. Branding values collected from
 * the repository's flow are passed back on the main thread to the callback, which must be a
 * SettingsFragment.
 */
package com.soldavo.android.controller

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentValues

import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.bean.BrandingData
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.DefaultFrameworkService
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.ui.appwidget.AudiobookPlayerAppWidgetProvider
import com.soldavo.android.ui.appwidget.MusicPlayerAppWidgetProvider
import com.soldavo.android.ui.fragment.SettingsFragment
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class SettingsControllerImpl : SettingsController {

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Holds the latest branding coroutine so the next onSettingsSaved can cancel it before
     * starting a new one; it is null until the first save.
     */
    private var brandingJob: Job? = null
    private val libraryBrandingRepository: LibraryBrandingRepository = Framework.instance.brandingRepository

    override fun isValidPin(pin: String): SettingsController.PinValidationOutcome {
        // For example, "1234" is valid, while "12a4", "123", "12345" and "    " all fail; every
        // failure reports INVALID_LENGTH, including input that is rejected for containing
        // non-digits.
        return if (pin.isBlank() || !pin.all { it.isDigit() } || pin.length != 4) {
            SettingsController.PinValidationOutcome.INVALID_LENGTH
        } else {
            SettingsController.PinValidationOutcome.VALID
        }
    }

    override fun isKidsModePinSet(): Boolean {
        // A PIN counts as set when the stored value is non-blank; disabling Kids Mode stores an
        // empty string, so this returns false after a successful disable.
        return userPreferences.kidsModePin.isNotBlank()
    }

    override fun isKidsModeActive() = userPreferences.isKidsModeEnabled

    override fun enableKidsModeWithPin(pin: String) {
        val userPreferences = this.userPreferences
        // The flag is set before the PIN is written; if the update throws, the error is swallowed,
        // Kids Mode stays enabled and the stored PIN is left unchanged.
        userPreferences.internalSetBooleanValueForColumn("kids_mode", true)
        try {
            val values = ContentValues()
            values.put("COLUMN_KIDS_MODE_PIN", pin)
            // A null where clause makes the update apply to every row of the table.
            userPreferences.writableDatabase.update("user_preferences", values, null, null)
        } catch (ignore: Throwable) { }
        onKidsModeToggled()
    }

    override fun disableKidsModeWithPin(pin: String): SettingsController.KidsModeOutcome {
        val userPreferences = this.userPreferences
        // The PIN must match the stored value exactly; on a mismatch nothing is written and no
        // cache or widget refresh happens.
        return if (pin == userPreferences.kidsModePin) {
            userPreferences.internalSetBooleanValueForColumn("kids_mode", false)
            try {
                val values = ContentValues()
                // Writes an empty string rather than null, which isKidsModePinSet then treats as
                // no PIN.
                values.put("COLUMN_KIDS_MODE_PIN", "")
                userPreferences.writableDatabase.update("user_preferences", values, null, null)
            } catch (ignore: Throwable) { }
            onKidsModeToggled()
            return SettingsController.KidsModeOutcome.SUCCESS
        } else {
            SettingsController.KidsModeOutcome.ERROR_INVALID_PIN
        }
    }

    override fun sendForgotPinEmail() {
        // The call is fire-and-forget: the caller gets no result, and any failure, from reading
        // the PIN or from the HTTP call, is swallowed.
        CoroutineScope(dispatcher).launch {
            try {
                val webService = Framework.instance.webService
                val kidsModePin = userPreferences.kidsModePin
                val restWebService = webService.restWebService
                try {
                    val body = JSONObject()
                    // The stored PIN goes in the JSON body of an authenticated POST to the base
                    // URL plus /v2/users/pin.
                    body.put("pin", kidsModePin)
                    restWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = restWebService.urlProvider.baseUrl + "/v2/users/pin",
                            jsonBody = body.toString(),
                            useAuthToken = true
                        )
                    )
                } catch (ignore: Throwable) { }
            } catch (ignore: Throwable) { }
        }
    }

    /**
     * Called by both the enable and disable paths after their database writes, so the cache and
     * widgets follow the new setting.
     */
    override fun onKidsModeToggled() {
        // Runs asynchronously; the widget refreshes below run after the cache is deleted.
        CoroutineScope(dispatcher).launch {
            // drop cached responses fetched under the previous Kids Mode setting
            DefaultFrameworkService.instance.deleteHTTPCache()
        val context = Framework.applicationContext
        // Each widget is refreshed in its own try block, so a failure for one widget does not stop
        // the other from being refreshed.
        try {
            // refresh the music player app widget
            val musicPlayerAppWidgetManager =
                AppWidgetManager.getInstance(context)
            val musicPlayerAppWidgetIds = musicPlayerAppWidgetManager.getAppWidgetIds(
                ComponentName(context.packageName, MusicPlayerAppWidgetProvider::class.java.name)
            )
            // Only a null array is skipped; an empty id array is still passed to the notify call.
            if (musicPlayerAppWidgetIds != null) {
                // Marks the borrowed_titles collection view of every music widget as changed, so
                // its list data is loaded again.
                musicPlayerAppWidgetManager.notifyAppWidgetViewDataChanged(
                    musicPlayerAppWidgetIds,
                    R.id.borrowed_titles
                )
            }
        } catch (ignore: Throwable) { }
        try {
            // refresh the audiobook player app widget
            val audiobookPlayerAppWidgetManager =
                AppWidgetManager.getInstance(context)
            val audiobookPlayerAppWidgetIds =
                audiobookPlayerAppWidgetManager.getAppWidgetIds(
                    ComponentName(
                        context.packageName,
                        AudiobookPlayerAppWidgetProvider::class.java.name
                    )
                )
            if (audiobookPlayerAppWidgetIds != null) {
                audiobookPlayerAppWidgetManager.notifyAppWidgetViewDataChanged(
                    audiobookPlayerAppWidgetIds,
                    R.id.borrowed_titles
                )
            }
        } catch (ignore: Throwable) { }
        }
    }

    /**
     * This is set by the settings screen; applyFetchedBrandingData casts it to SettingsFragment.
     */
    override var callback: SettingsController.Callback? = null

    override val businessAnalyticsService: BusinessAnalyticsService =
        Framework.instance.businessAnalyticsService

    private val userPreferences: PostPlayInfoTableHelper =
        Framework.instance.userPreferencesDataStore

    override fun onSettingsSaved() {
        // Cancelling the previous job also ends its collect loop, so only the newest save delivers
        // branding data.
        brandingJob?.cancel()
        brandingJob = CoroutineScope(dispatcher).launch {
            libraryBrandingRepository.clearBrandingData()
            libraryBrandingRepository.fetchBrandingData()

            // Collecting goes on for each emission until the job is cancelled; each value is
            // switched to the main thread before it reaches the fragment.
            libraryBrandingRepository._brandingDataFlow.collect { fetchedBrandingData ->
                withContext(Dispatchers.Main) {
                    applyFetchedBrandingData(fetchedBrandingData)
                }
            }
        }
    }

    private suspend fun applyFetchedBrandingData(fetchedBrandingData: BrandingData?) {
        // If no callback is attached, the emission is dropped.
        val callback = callback ?: return
        // The callback must be a SettingsFragment; any other implementation makes this cast throw.
        val fragment = callback as SettingsFragment
        fragment.ensureActivityAndFragmentState {
            // Null branding values are skipped, so onBrandingDataLoaded only receives loaded data,
            // and only from inside ensureActivityAndFragmentState.
            fetchedBrandingData?.let(fragment::onBrandingDataLoaded)
        }
    }
}

/*
 * Applies a patron's settings changes in the background and reports the outcome as a
 * ServerResponse status code. Account fields go to the server in one form PUT. History visibility,
 * email and push consents, and hold preferences each go in their own request, and every confirmed
 * value is written to local user preferences. A failed account update returns 400 at once and
 * nothing else is sent. A library change clears the HTTP caches and branding, and any account
 * change ends in a full user sync. onPostExecute maps the code to the fragment's saved, error,
 * version-error or re-authentication handling.
 */
package com.soldavo.android.task.v2

import android.content.Intent
import android.text.TextUtils
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.auth.AuthenticationManager.Status
import com.soldavo.android.bean.PatronData
import com.soldavo.android.bean.PatronHoldSettings
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.fragment.SettingsFragment
import com.soldavo.android.ui8.activity.AuthenticationErrorActivity
import com.soldavo.android.util.handleAppVersionError
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ResponseStatus
import java.lang.ref.SoftReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class UpdateSettingsTask(
    val patronData: PatronData,
    fragment: SettingsFragment
) : CoroutineCompatSuspendingTask<Any?>() {

    val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
    val libraryBrandingRepository: LibraryBrandingRepository =
        Framework.instance.brandingRepository
    /**
     * A soft reference can be cleared before the task ends, so onPostExecute checks for null
     * before using the fragment.
     */
    val softReference: SoftReference<SettingsFragment> = SoftReference(fragment)

    override suspend fun doInBackground(): Any? {
        val framework = Framework.instance
        val webService = framework.webService
        // This placeholder matters only when no account field is set, and in that case the failure
        // check below is skipped anyway. Otherwise the request or its catch block always replaces
        // it.
        var updatePatronResponse: GenericResponse = ErrorResponse()
        // The same five-field test guards the failure check that follows. Both must list the same
        // fields, or a request could run without its result being checked.
        if (patronData.libraryId != null
            || patronData.email != null
            || patronData.libraryCard != null
            || patronData.password != null
            || patronData.libraryPIN != null
        ) {
            val restWebService = webService.restWebService
            try {
                // Only non-blank strings are sent, while libraryId is sent whenever it is
                // non-null. For example, an email of "  " is left out of the form. It still counts
                // as an account change at the end, because TextUtils.isEmpty is false for
                // whitespace, so the task ends in syncUser.
                val queryParams = mutableMapOf<String, String>()
                if (patronData.libraryId != null) {
                    queryParams["libraryId"] = patronData.libraryId.toString()
                }

                if (patronData.email != null && patronData.email.isNotBlank()) {
                    queryParams["email"] = patronData.email
                }

                if (patronData.password != null && patronData.password.isNotBlank()) {
                    queryParams["password"] = patronData.password
                }

                if (patronData.libraryCard != null && patronData.libraryCard.isNotBlank()) {
                    queryParams["libraryCard"] = patronData.libraryCard
                }

                if (patronData.libraryPIN != null && patronData.libraryPIN.isNotBlank()) {
                    queryParams["libraryPin"] = patronData.libraryPIN
                }

                val url = "${restWebService.urlProvider.baseUrl}/patrons"
                // If the result is not a GenericResponse, the cast throws and the catch turns it
                // into an ErrorResponse.
                updatePatronResponse = restWebService.httpClient.execute(
                    Request(
                        method = Method.PUT,
                        url = url,
                        formBody = queryParams,
                        useAuthToken = true,
                        customTimeout = 60000
                    )
                ) as GenericResponse
            } catch (t: Throwable) {
                updatePatronResponse = ErrorResponse()
            }
        }

        // Any status other than OK, including the ErrorResponse from the catch, returns 400. The
        // history, consent and hold requests are then never sent.
        if (updatePatronResponse.status !== ResponseStatus.OK && (patronData.libraryId != null
                    || patronData.email != null
                    || patronData.libraryCard != null
                    || patronData.password != null
                    || patronData.libraryPIN != null)
        ) {
            val response = ServerResponse(400)
            try {
                // If the response is not an ErrorResponse, the cast throws and is swallowed, so
                // errorMessage keeps its default.
                response.errorMessage = (updatePatronResponse as ErrorResponse).errorMessage
            } catch (t: Throwable) {
            }

            return response
        }

        val userPreferences = framework.userPreferencesDataStore
        // A new library makes cached responses and branding invalid, so both are cleared before
        // anything else is requested.
        if (patronData.libraryId != null) {
            // reset the HTTP cache
            frameworkService.deleteHTTPCache()

            val kmmWebService = framework.webService.kmmWebService
            // The SQL runs synchronously inside the block, and the continuation is resumed right
            // after it. A failed delete is ignored, so branding is still cleared.
            suspendCancellableCoroutine<Unit> { continuation ->
                try {
                    kmmWebService.kmmWebService.networkManager.httpCache.databaseClient.db.execSQL("DELETE FROM http_cache")
                } catch (throwable: Throwable) {
                    // ignore
                }
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }

            libraryBrandingRepository.clearBrandingData()
        }

        val restWebService = webService.restWebService
        if (patronData.historyHidden != null) {
            val response: Response = try {
                val method: Method = if (patronData.historyHidden) Method.POST else Method.POST
                // The path alone picks the action: historyHidden true calls the disable endpoint
                // and false calls enable.
                val urlRelativeString: String = if (patronData.historyHidden)
                    "/patrons/profiles/history/disable"
                else
                    "/patrons/profiles/history/enable"
                restWebService.httpClient.execute(
                    Request(
                        method = method,
                        url = restWebService.urlProvider.baseUrl + urlRelativeString,
                        useAuthToken = true
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }

            // The preference changes only on OK_NO_RESPONSE. Any other outcome leaves the stored
            // value as it was, and the task's final result does not reflect that failure.
            if ((response as GenericResponse).status === ResponseStatus.OK_NO_RESPONSE) {
                userPreferences.internalSetBooleanValueForColumn("hide_history", patronData.historyHidden)
            }
        }

        if (patronData.consentEmail != null) {
            val response: Response = try {
                // Granting consent is a PUT on the EMAIL consent resource and withdrawing it is a
                // DELETE on the same URL.
                val responseIsConsent: Boolean = patronData.consentEmail
                val method: Method =
                    if (responseIsConsent) Method.PUT else Method.DELETE
                restWebService.httpClient.execute(
                    Request(
                        method = method,
                        url = restWebService.urlProvider.baseUrl + "/patrons/consents/EMAIL",
                        useAuthToken = true
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }

            // Success is OK_NO_RESPONSE, the same rule used for the history toggle.
            if ((response as GenericResponse).status === ResponseStatus.OK_NO_RESPONSE) {
                userPreferences.internalSetBooleanValueForColumn("email_notifications", patronData.consentEmail)
            }
        }

        if (patronData.consentNotification != null) {
            val response: Response = try {
                // This mirrors the email consent, but against the PUSH resource and the
                // push_notifications column.
                val responseIsConsent: Boolean = patronData.consentNotification
                val method: Method =
                    if (responseIsConsent) Method.PUT else Method.DELETE
                restWebService.httpClient.execute(
                    Request(
                        method = method,
                        url = restWebService.urlProvider.baseUrl + "/patrons/consents/PUSH",
                        useAuthToken = true
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }

            if ((response as GenericResponse).status === ResponseStatus.OK_NO_RESPONSE) {
                userPreferences.internalSetBooleanValueForColumn("push_notifications", patronData.consentNotification)
            }
        }

        if (patronData.sendHoldEmails != null || patronData.sendHoldPushNotifications != null ||
            patronData.autoCheckoutHolds != null) {
            val sendHoldEmails: Boolean = patronData.sendHoldEmails
            val sendHoldPush: Boolean = patronData.sendHoldPushNotifications
            val autoHold: Boolean = patronData.autoCheckoutHolds
            // The user and patron ids come from the current framework user, not from patronData.
            val patron = Framework.instance.user
            val userId = patron.userId
            val patronId = patron.patronId
            val response: Response = try {
                val url = restWebService.urlProvider.updatePatronSettingsUrl(
                    userId,
                    patronId
                )
                // Every value is sent as a JSON string, for example "autoLendHolds":"true" and the
                // patronId as text.
                val data = JSONObject()
                data.put("patronId", patronId.toString())
                data.put("autoLendHolds", autoHold.toString())
                data.put("sendHoldEmail", sendHoldEmails.toString())
                data.put("sendHoldPush", sendHoldPush.toString())
                val requestBody = data.toString()
                restWebService.httpClient.execute(
                    Request(
                        method = Method.PUT,
                        url = url, jsonBody = requestBody,
                        useAuthToken = true
                    )
                )
            } catch (t: Throwable) {
                ErrorResponse()
            }

            // The preferences are filled from the settings the server returns in the response
            // data, not from the values requested. Any other response type leaves them untouched.
            if (response is OkWithDataResponse<*>) {
                val patronHoldSettings = response.data as PatronHoldSettings?
                userPreferences.internalSetBooleanValueForColumn("hold_emails_enabled", patronHoldSettings!!.sendHoldEmails)
                userPreferences.internalSetBooleanValueForColumn("hold_push_notifications_enabled", patronHoldSettings.sendHoldPushNotifications)
                userPreferences.internalSetBooleanValueForColumn("auto_borrows_enabled", patronHoldSettings.autoCheckoutHolds)
            }
        }

        // The task skips the sync and returns 200 only when no account field was supplied. Any
        // email, password, card, PIN or library change instead returns the result of syncUser.
        return if (TextUtils.isEmpty(patronData.email)
            && TextUtils.isEmpty(patronData.password)
            && TextUtils.isEmpty(patronData.libraryCard)
            && TextUtils.isEmpty(patronData.libraryPIN)
            && patronData.libraryId == null
        ) {
            // we assume that everything saved fine
            ServerResponse(200)
        } else syncUser()

    }

    override fun onPostExecute(o: Any?) {
        // A null result, or one that is not a ServerResponse, is handled in the branch below. A
        // non-null result of any other type would throw here.
        val response = o as ServerResponse?

        val fragment: SettingsFragment? = softReference.get()
        // Nothing is shown if the fragment was collected or is no longer attached to an activity.
        if (fragment == null || fragment.activity == null) {
            return
        }

        if (response == null) {
            fragment.onError(null)
        } else {
            val statusCode = response.statusCode
            when {
                // The 401 case is checked first. It broadcasts a terminate action to the audio
                // service and then opens the authentication error screen.
                statusCode == 401 -> {
                    fragment.activity!!.sendBroadcast(Intent("AudioService:ACTION_TERMINATE"))
                    fragment.activity!!.startActivity(
                        Intent(
                            fragment.activity,
                            AuthenticationErrorActivity::class.java
                        )
                    )
                }
                // The version-error flag is only set together with 412, so it never overlaps the
                // 401 or 200 cases.
                response.versionError -> fragment.requireActivity().handleAppVersionError(response.errorMessage)
                // The fragment's onSettingsSaved closes the dialog and shows the saved settings.
                statusCode == 200 -> fragment.onSettingsSaved()
                else -> fragment.onError(response.errorMessage)
            }
        }
    }

    /**
     * Maps the authentication manager's sync status to a status code: OK gives 200, AUTH_ERROR
     * gives 401 and APP_VERSION_ERROR gives 412 with versionError set. Any other status keeps the
     * initial 400 with no message.
     */
    suspend fun syncUser(): ServerResponse {
        val response = frameworkService.authenticationManager.sync()
        var serverResponse = ServerResponse(400)

        val status = response.status
        val message = response.message

        try {
            when {
                status === Status.OK -> serverResponse = ServerResponse(200)
                status === Status.AUTH_ERROR -> serverResponse = ServerResponse(401)
                status === Status.APP_VERSION_ERROR -> {
                    serverResponse = ServerResponse(412)
                    serverResponse.versionError = true
                    // An empty server message falls back to the app's localized version-error
                    // text, so the version dialog always has text to show.
                    if (TextUtils.isEmpty(message)) {
                        serverResponse.errorMessage =
                            App.instance.getString(R.string.version_error_message)
                    } else {
                        serverResponse.errorMessage = message
                    }
                }
            }
        } catch (t: Throwable) {
        }
        return serverResponse
    }

}

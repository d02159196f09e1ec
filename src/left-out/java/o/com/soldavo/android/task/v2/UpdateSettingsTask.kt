/*
 * Saves a patron's edited settings to the server in the background and reports the result to the
 * settings screen. doInBackground runs its steps in a fixed order. First it sends an account
 * update for library, email, password, card and PIN. After a library change it clears caches and
 * branding. Then it updates history visibility, email and push consents, and hold settings, and
 * finally runs a user sync if any account field was given. Only a failed account update ends the
 * run early; the later steps store their local preference on success, and their outcome never
 * changes the returned ServerResponse, which onPostExecute turns into one callback on the screen.
 */
package o.com.soldavo.android.task.v2

import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.soldavo.android.R
import com.soldavo.android.bean.PatronData
import com.soldavo.android.bean.PatronHoldSettings
import com.soldavo.android.ui.SettingsView
import com.soldavo.android.ui.fragment.SettingsFragment
import java.lang.ref.SoftReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import com.soldavo.android.image.coil.request.Parameters
import coil.request.RequestService
import o.com.soldavo.android.auth.AuthenticationManager
import o.com.soldavo.android.bean.v4.User
import o.com.soldavo.android.repository.LibraryBrandingRepository
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.service.FrameworkService
import o.com.soldavo.android.sqlite.PostPlayInfoTableHelper
import o.com.soldavo.android.webservices.ErrorResponse
import o.com.soldavo.android.webservices.GenericResponse
import o.com.soldavo.android.webservices.Method
import o.com.soldavo.android.webservices.OkWithDataResponse
import o.com.soldavo.android.webservices.Request
import o.com.soldavo.android.webservices.Response
import o.com.soldavo.android.webservices.ResponseStatus
import o.com.soldavo.android.webservices.kmm.KMMWebService
import o.com.soldavo.android.webservices.manager.RestWebServiceImpl
import o.com.soldavo.android.webservices.manager.WebService
import o.com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.ui.uiutils.UuidKt
import com.soldavo.android.task.v2.CoroutineCompatSuspendingTask
import com.soldavo.android.webservices.okhttp.cache.CacheStrategy
import com.soldavo.android.di.koin.instance.ResolutionContext
import org.json.JSONObject
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Each nullable field of patronData selects one step; a null field means that setting was not
 * edited and its request is skipped.
 */
class UpdateSettingsTask(
    private val patronData: PatronData,
    fragment: SettingsFragment
) : CoroutineCompatSuspendingTask<Any?>() {
    private val webService: WebService = Framework.instance.webService
    /**
     * Supplies the HTTP cache deletion, the authentication manager used by syncUser and the
     * version error string.
     */
    private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
    private val libraryBrandingRepository =
        UuidKt.`get$default`(LibraryBrandingRepository::class.java) as LibraryBrandingRepository
    /**
     * Held softly so a pending task does not keep the fragment alive; onPostExecute drops the
     * result if it has been cleared.
     */
    private val softReference = SoftReference(fragment)

    /**
     * Returns a ServerResponse whose statusCode is 200 on success, 400 when the account update
     * fails, or whatever syncUser maps the sync status to.
     */
    override suspend fun doInBackground(): ServerResponse? {
        // Local preference columns here are written only after the matching server call succeeds,
        // so a failed call leaves the stored value as it was.
        val userPreferencesDataStore: PostPlayInfoTableHelper = Framework.instance.userPreferencesDataStore

        var editUserInfoResponse: Response = ErrorResponse()
        // True when any of the five account fields is non-null, even if it is blank; for example
        // an email of "" makes this true while the map below stays empty, so a PUT with no fields
        // is still sent.
        val patronDataChanged = !(null == patronData.libraryId
            && null == patronData.email
            && null == patronData.libraryCard
            && null == patronData.password
            && null == patronData.libraryPIN)
        if (patronDataChanged) {
            val webServiceImpl: WebServiceImpl = webService as WebServiceImpl
            val restWebService: RestWebServiceImpl = webServiceImpl.restWebService
            try {
                // Blank values are left out, so only fields with real content reach the server.
                val map: MutableMap<String, String> = LinkedHashMap()
                if (null != patronData.libraryId) {
                    map["libraryId"] = patronData.libraryId.toString()
                }
                if (null != patronData.email && !patronData.email.isNullOrBlank()) {
                    map["email"] = patronData.email.toString()
                }
                if (null != patronData.password && !patronData.password.isNullOrBlank()) {
                    map["password"] = patronData.password.toString()
                }
                if (null != patronData.libraryCard && !patronData.libraryCard.isNullOrBlank()) {
                    map["libraryCard"] = patronData.libraryCard.toString()
                }
                if (null != patronData.libraryPIN && !patronData.libraryPIN.isNullOrBlank()) {
                    map["libraryPin"] = patronData.libraryPIN.toString()
                }
                // A signed PUT to the patrons endpoint, with a longer timeout than the other
                // requests here, which use the default.
                editUserInfoResponse = restWebService.httpClient.execute(
                    Request(
                        Method.PUT,
                        restWebService.urlProvider.baseUrl + "/patrons",
                        emptyMap = map,
                        signRequest = true,
                        timeout = 60000
                    )
                )
            } catch (ignore: Throwable) {
                // Any exception is turned into an error response, so the status check below treats
                // it like a server failure.
                editUserInfoResponse = ErrorResponse()
            }
        }
        // A failed account update stops the task here, before the cache cleanup, preference and
        // sync steps run.
        if ((editUserInfoResponse as GenericResponse).status !== ResponseStatus.OK
            && patronDataChanged
        ) {
            val serverResponse = ServerResponse(400)
            try {
                // If the response is not an ErrorResponse the cast throws and the message stays
                // unset, so the screen gets an error with no text.
                serverResponse.errorMessage = (editUserInfoResponse as ErrorResponse).errorMessage
            } catch (ignore: Throwable) {
            }
            return serverResponse
        }
        // After a library change the framework HTTP cache, the KMM cache table and stored branding
        // are all emptied, so they are fetched again for the new library.
        if (patronData.libraryId != null) {
            (frameworkService as FrameworkService).deleteHTTPCache()
            val kmmWebService: KMMWebService = (webService as WebServiceImpl).kmmWebService
            // Clear the HTTP cache table of the KMM web service
            suspendCancellableCoroutine<Unit> { continuation ->
                val cacheResponse = ((kmmWebService.kmmWebService.scopeRegistry as ResolutionContext)
                    .parameters as CacheStrategy).cacheResponse as Parameters.Builder
                try {
                    (cacheResponse.entries as SQLiteDatabase).execSQL("DELETE FROM http_cache")
                } catch (ignore: Throwable) {
                }
                // Resuming only while active avoids resuming a continuation that was already
                // cancelled.
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }
            libraryBrandingRepository.clearBrandingData()
        }
        // Hidden history maps to the disable endpoint and visible history to enable, both as POST
        // with no body.
        if (patronData.historyHidden != null) {
            val historyHidden: Boolean = patronData.historyHidden
            val restWebService = (webService as WebServiceImpl).restWebService
            var historyHiddenResponse = try {
                restWebService.httpClient.execute(
                    Request(
                        Method.POST,
                        if (!historyHidden) {
                            restWebService.urlProvider.baseUrl + "/patrons/profiles/history/enable"
                        } else {
                            restWebService.urlProvider.baseUrl + "/patrons/profiles/history/disable"
                        },
                        signRequest = true
                    )
                )
            } catch (t: Throwable) {
                ErrorResponse()
            }
            // Only OK_NO_RESPONSE counts as success here; any other status, including plain OK,
            // leaves the local flag unchanged.
            if ((historyHiddenResponse as GenericResponse).status === ResponseStatus.OK_NO_RESPONSE) {
                userPreferencesDataStore.internalSetBooleanValueForColumn(
                    "hide_history",
                    patronData.historyHidden
                )
            }
        }
        // Consent is granted with PUT and withdrawn with DELETE on the same EMAIL consent URL.
        if (patronData.consentEmail != null) {
            val consentEmail: Boolean = patronData.consentEmail
            val restWebService = (webService as WebServiceImpl).restWebService
            var emailNotificationsResponse = try {
                restWebService.httpClient.execute(
                    Request(
                        if (consentEmail) Method.PUT else Method.DELETE,
                        restWebService.urlProvider.baseUrl + "/patrons/consents/EMAIL",
                        signRequest = true
                    )
                )
            } catch (t: Throwable) {
                ErrorResponse()
            }
            if ((emailNotificationsResponse as GenericResponse).status === ResponseStatus.OK_NO_RESPONSE) {
                userPreferencesDataStore.internalSetBooleanValueForColumn(
                    "email_notifications",
                    patronData.consentEmail
                )
            }
        }
        // Same PUT or DELETE pattern as the email consent, on the PUSH consent URL.
        if (patronData.consentNotification != null) {
            val consentNotification: Boolean = patronData.consentNotification
            val restWebService = (webService as WebServiceImpl).restWebService
            var pushNotificationsResponse = try {
                restWebService.httpClient.execute(
                    Request(
                        if (consentNotification) Method.PUT else Method.DELETE,
                        restWebService.urlProvider.baseUrl + "/patrons/consents/PUSH",
                        signRequest = true
                    )
                )
            } catch (t: Throwable) {
                ErrorResponse()
            }
            if ((pushNotificationsResponse as GenericResponse).status === ResponseStatus.OK_NO_RESPONSE) {
                userPreferencesDataStore.internalSetBooleanValueForColumn(
                    "push_notifications",
                    patronData.consentNotification
                )
            }
        }
        // All three hold settings go in one request, so editing any one of them sends the body
        // with whichever values are non-null.
        if (patronData.sendHoldEmails != null
            || patronData.sendHoldPushNotifications != null
            || patronData.autoCheckoutHolds != null
        ) {
            val sendHoldEmails: Boolean? = patronData.sendHoldEmails
            val sendHoldPushNotifications: Boolean? = patronData.sendHoldPushNotifications
            val autoCheckoutHolds: Boolean? = patronData.autoCheckoutHolds
            val user: User = Framework.instance.user
            val userId: String = user.userId
            val webServiceImpl: WebServiceImpl = webService as WebServiceImpl
            val patronId: Long = user.patronId
            val restWebService: RestWebServiceImpl = webServiceImpl.restWebService
            var patronSettings = try {
                // The URL is built from both the numeric patron id and the user id of the current
                // user.
                val url = restWebService.urlProvider.updatePatronSettingsUrl(patronId, userId)
                val jsonObject = JSONObject()
                jsonObject.put("patronId", patronId.toString())
                // Values are sent as strings, for example "true" rather than a JSON boolean. A null
                // setting is left out of the body.
                jsonObject.put("autoLendHolds", autoCheckoutHolds?.toString())
                jsonObject.put("sendHoldEmail", sendHoldEmails?.toString())
                jsonObject.put("sendHoldPush", sendHoldPushNotifications?.toString())
                restWebService.httpClient.execute(
                    Request(
                        Method.PUT,
                        url,
                        body = jsonObject.toString(),
                        signRequest = true,
                        responseParser = { json: String -> restWebService.parsePatronHoldSettings(json) }
                    )
                )
            } catch (t: Throwable) {
                ErrorResponse()
            }
            // The stored flags come from the parsed server reply, not from the values sent, so the
            // local copy follows what the server reports.
            if (patronSettings is OkWithDataResponse<*>) {
                val patronHoldSettings = patronSettings.data as PatronHoldSettings
                userPreferencesDataStore.internalSetBooleanValueForColumn(
                    "hold_emails_enabled",
                    patronHoldSettings.isSendHoldEmails
                )
                userPreferencesDataStore.internalSetBooleanValueForColumn(
                    "hold_push_notifications_enabled",
                    patronHoldSettings.isSendHoldPushNotifications
                )
                userPreferencesDataStore.internalSetBooleanValueForColumn(
                    "auto_borrows_enabled",
                    patronHoldSettings.isAutoCheckoutHolds
                )
            }
        }
        // Uses isEmpty, so empty strings count as not given here even though they set
        // patronDataChanged; with only email "" the PUT runs and then 200 is returned without a
        // sync.
        return if (TextUtils.isEmpty(patronData.email)
            && TextUtils.isEmpty(patronData.password)
            && TextUtils.isEmpty(patronData.libraryCard)
            && TextUtils.isEmpty(patronData.libraryPIN)
            && patronData.libraryId == null
        ) {
            ServerResponse(200)
        } else {
            // Any account field or library change is followed by a sync so the local user matches
            // the server; its status becomes the task result.
            syncUser()
        }
    }

    /**
     * Runs with whatever doInBackground returned, mapping it to exactly one view callback.
     */
    override fun onPostExecute(result: Any?) {
        // No callback is made if the fragment was collected or is no longer attached to an
        // activity.
        val view: SettingsView? = softReference.get() as SettingsView?
        if (view == null || view.getActivity() == null) {
            return
        }
        // A null result is reported as a generic error with no message.
        val response: ServerResponse? = result as ServerResponse?
        if (response == null) {
            view.onError(null)
            return
        }
        when {
            // Checked first so an authentication failure is never shown as a plain error.
            response.statusCode == 401 -> {
                view.onAuthenticationError()
                return
            }

            // The version check comes before the generic non-200 branch, because version errors
            // carry status 412 and would otherwise fall into it.
            response.isVersionError -> {
                view.onAppVersionError(response.errorMessage)
                return
            }

            // Covers 400 from either the account update or the sync, passing along any message
            // that was set.
            response.statusCode != 200 -> {
                view.onError(response.errorMessage)
                return
            }

            else -> {
                // Reached only with status 200 and no version flag.
                view.onSettingsSaved()
                return
            }
        }
    }

    /**
     * Maps the sync status to a status code: OK gives 200, AUTH_ERROR gives 401, APP_VERSION_ERROR
     * gives 412, and any other status leaves the default 400.
     */
    suspend fun syncUser(): ServerResponse {
        val authenticationManager: RequestService = (frameworkService as FrameworkService).authenticationManager
        // The call is outside the try below, so an exception from sync propagates out of
        // doInBackground.
        val result: AuthenticationManager.Response = authenticationManager.sync()
        val status: AuthenticationManager.Status = result.status
        val message: String? = result.message
        var returnServerResponse: ServerResponse = ServerResponse(400)
        try {
            if (status == AuthenticationManager.Status.OK) {
                // OK
                returnServerResponse = ServerResponse(200)
            } else if (status == AuthenticationManager.Status.AUTH_ERROR) {
                // auth error
                returnServerResponse = ServerResponse(401)
            } else if (status == AuthenticationManager.Status.APP_VERSION_ERROR) {
                // The version flag is set along with 412, because onPostExecute checks the flag
                // rather than the code.
                returnServerResponse = ServerResponse(412)
                try {
                    returnServerResponse.isVersionError = true
                    // A null or empty server message falls back to the app's version error string.
                    returnServerResponse.errorMessage = if (TextUtils.isEmpty(message)) {
                        (frameworkService as FrameworkService).getString(R.string.version_error_message)
                    } else {
                        message
                    }
                } catch (ignore: Throwable) {
                }
            }
        } catch (ignore: Throwable) {
            // Any failure while building the response resets it to a plain 400 and drops the
            // version flag.
            returnServerResponse = ServerResponse(400)
        }
        return returnServerResponse
    }
}

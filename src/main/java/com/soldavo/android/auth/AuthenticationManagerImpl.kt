/*
 * Signs a user in and keeps the signed-in session current. authenticate trades a username and
 * password for a token, and authenticateWithAuthToken then loads the profile and stores the user
 * in Framework and its data stores. Only after that does authenticate clear the HTTP cache, sync
 * content and offline data, and read the consent settings. sync runs the same profile load with
 * the stored token and, when it succeeds, runs account maintenance, refreshes the patron list and
 * synchronizes bookmarks. Every method catches any Throwable, so a failure comes back as a
 * Response, which is UNKNOWN_ERROR with an empty message by default.
 */
package com.soldavo.android.auth

import com.soldavo.android.bean.AuthTokenResponse
import com.soldavo.android.bean.v4.UserProfile
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.UserPreferencesDataStore
import com.soldavo.android.util.cleanExpiredBorrowedTitles
import com.soldavo.android.util.syncOfflineData
import com.soldavo.android.util.syncPlayableContents
import com.soldavo.android.util.syncUserPreferences
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import kotlinx.coroutines.runBlocking

class AuthenticationManagerImpl : AuthenticationManager {

    val framework: Framework = Framework.instance

    override suspend fun authenticate(username: String, password: String, reauthentication: Boolean): AuthenticationManager.Response {
        // Stays UNKNOWN_ERROR if anything throws before the token has been checked.
        var response: AuthenticationManager.Response = AuthenticationManager.Response()
        try {
            val restWebService: WebServiceImpl = framework.webService
            val authTokenResponse: com.soldavo.android.webservices.Response = restWebService.getAuthToken(username, password)
            // Any reply without data counts as AUTH_ERROR; the message comes only from an
            // ErrorResponse and is otherwise empty.
            if (authTokenResponse !is OkWithDataResponse<*>) {
                return AuthenticationManager.Response(
                    AuthenticationManager.Status.AUTH_ERROR,
                    if (authTokenResponse is ErrorResponse) {
                        authTokenResponse.errorMessage
                    } else {
                        ""
                    })
            }
            // Data of any other type throws ClassCastException, which the outer catch turns into
            // UNKNOWN_ERROR.
            val authToken: String = (authTokenResponse.data as AuthTokenResponse).token
            // A successful call can still carry a blank token, and the data's own error message is
            // then returned with AUTH_ERROR.
            if (authToken.isBlank()) {
                return AuthenticationManager.Response(AuthenticationManager.Status.AUTH_ERROR, (authTokenResponse.data as AuthTokenResponse).errorMessage)
            }

            response = authenticateWithAuthToken(authToken)
            if (response.status != AuthenticationManager.Status.OK) {
                return response
            }

            // From here on response is already OK, and it is still returned as OK if a later step
            // throws.
            FrameworkServiceFactory.getInstance().deleteHTTPCache()
            val userPreferencesDataStore: UserPreferencesDataStore = framework.userPreferencesDataStore
            syncPlayableContents()
            // What an earlier session recorded offline and never sent goes to the server now.
            syncOfflineData()
            // The email consent has its own catch, so a failure there still lets the push consent
            // be read. A non-OK reply fails the cast and leaves that preference unchanged.
            try {
                try {
                    userPreferencesDataStore.isReceiveEmailNotificationEnabled = (restWebService.getConsentReceiveEmails() as OkWithDataResponse<*>).data as Boolean
                } catch (ignored: Throwable) {

                }
                userPreferencesDataStore.isReceivePushNotificationEnabled = (restWebService.getConsentReceiveNotifications() as OkWithDataResponse<*>).data as Boolean
            } catch (ignored: Throwable) {

            }
        } catch (ignored: Throwable) {
        }
        return response
    }

    fun authenticateWithAuthToken(authToken: String): AuthenticationManager.Response {
        // The default UNKNOWN_ERROR remains when an exception is thrown, for example when the
        // profile holds no user.
        var response = AuthenticationManager.Response()
        try {
            val restWebService: WebServiceImpl = framework.webService
            var userProfileResponse: com.soldavo.android.webservices.Response = restWebService.getUserProfile(authToken)
            // Example: if the first call fails and the retry succeeds, the result is OK; if both
            // fail, it is AUTH_ERROR with the first reply's message.
            if (userProfileResponse !is OkWithDataResponse<*>) {
                // one retry; the error message reported is the one from the first attempt
                val retryResponse = restWebService.getUserProfile(authToken)
                if (retryResponse !is OkWithDataResponse<*>) {
                    response = AuthenticationManager.Response(AuthenticationManager.Status.AUTH_ERROR, if (userProfileResponse is ErrorResponse) {
                        userProfileResponse.errorMessage
                    } else {
                        ""
                    })
                }
                userProfileResponse = retryResponse
            }
            if (userProfileResponse is OkWithDataResponse<*>) {
                // The user is stored both in memory and in the user data store, along with the
                // history-hidden setting.
                val user = (userProfileResponse.data as UserProfile).user!!
                framework.user = user
                framework.userDataStore.user = user
                framework.userPreferencesDataStore.isHideHistoryEnabled = (userProfileResponse.data as UserProfile).historyHidden
                response = AuthenticationManager.Response(AuthenticationManager.Status.OK)
            }
        } catch (ignored: Throwable) {

        }
        return response
    }

    override fun sync(): AuthenticationManager.Response {
        // Reuses the stored token; on OK the user and the history setting are rewritten from the
        // server.
        val response = authenticateWithAuthToken(framework.user.authToken)
        try {
            // A throw in any step below is caught, and the OK from the token check is still
            // returned.
            if (response.status == AuthenticationManager.Status.OK) {
                performUserAccountMaintenance()
                val framework = Framework.instance
                // The account's patrons for the patron screens to read; the one made active there
                // stays active while the account holds it, else the signed-in one.
                val service = FrameworkServiceFactory.getInstance()
                val accountInfo = service.restWsManager.getUserAccountInfoWithAuthToken(framework.user.authToken)?.data
                val activeId = service.patronDataStore.getActivePatron()?.id
                // When neither patron is in the list, or no account info came back, setPatrons is
                // not called and the stored patrons stay as they were.
                accountInfo?.patrons?.let { patrons -> (patrons.firstOrNull { it.id == activeId } ?: patrons.firstOrNull { it.id == framework.user.patronId }) }
                    ?.let { service.patronDataStore.setPatrons(accountInfo.patrons, it) }
                framework.downloadSQLiteHelper.warmUp()
                // sync is not a suspend function, so runBlocking holds the calling thread until
                // the bookmarks are synchronized.
                runBlocking { framework.audiobookDataManager.synchronizeAudiobookBookmarks() }
            }
        } catch (ignored: Throwable) {

        }
        return response
    }

    /**
     * A code that is not linked yet, or any failure, leaves UNKNOWN_ERROR so the caller can ask
     * again.
     */
    override fun authenticateWithRendezvousToken(token: String): AuthenticationManager.Response {
        return try {
            val restWebService: WebServiceImpl = framework.webService
            val authToken = (restWebService.getAuthTokenFromRendezvousToken(token) as? OkWithDataResponse<*>)?.data as? String
            // A token obtained here goes straight to authenticateWithAuthToken, so unlike
            // authenticate this path does not clear the HTTP cache or run the syncs.
            if (authToken.isNullOrBlank()) AuthenticationManager.Response() else authenticateWithAuthToken(authToken)
        } catch (ignored: Throwable) {
            AuthenticationManager.Response()
        }
    }

}

/**
 * Brings the signed-in account's local data up to date: the library and patron settings, then the
 * borrowed titles that are past due.
 */
private fun performUserAccountMaintenance() {
    // Called only from sync, after its token check has returned OK.
    syncUserPreferences()
    cleanExpiredBorrowedTitles()
}

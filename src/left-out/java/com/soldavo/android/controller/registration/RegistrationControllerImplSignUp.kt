/*
 * Registers a patron with the chosen library and then reports the result to the UI on the main
 * thread. A feature flag picks the call. With terms registration on, registerPatronV2 gets string
 * values plus the terms acceptance and docId. Otherwise the older registerPatron call runs, and
 * after success the current PATRON terms document is fetched and accepted in two more requests. On
 * success the returned auth token becomes the framework user, the HTTP cache is cleared and a sync
 * runs. Card, PIN, names, terms flag and docId are read from controller state, so they must be set
 * before this is called.
 */
package com.soldavo.android.controller.registration

import coil.ImageLoaders
import com.airbnb.lottie.LottieFeatureFlags
import com.google.android.exoplayer2.FormatHolder
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.bean.Artist
import com.soldavo.android.bean.RegistrationResult
import com.soldavo.android.bean.TermsDoc
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.bean.v4.User
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.`HomeFragment$$ExternalSyntheticLambda0`
import com.soldavo.android.util.recacheSplashScreenImage
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.ErrorWithDataResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.jsoup.nodes.`Element$1`

internal suspend fun RegistrationControllerImpl.signUp(library: UILibrary, email: String, password: String, marketingEmailOptIn: Boolean, marketingPushOptIn: Boolean) {
    try {
        (businessAnalyticsService as BusinessAnalyticsServiceImpl).onRegistrationSignUpButtonSelected()
        // The same flag is checked again after success, so a V2 registration skips the separate
        // terms fetch and accept below.
        val response: GenericResponse = if (featureFlagService.isTermsRegistrationEnabled()) {
            // The V2 call takes every value as a string, so ids and booleans go through toString;
            // for example, an opt-in of true is sent as "true".
            webService.kmmWebService.registerPatronV2(
                library.id.toString(),
                libraryCard,
                libraryPin,
                firstName,
                lastName,
                email,
                password,
                marketingEmailOptIn.toString(),
                marketingPushOptIn.toString(),
                isTermsAccepted,
                docId.toString()
            )
        } else {
            webService.registerPatron(
                library.id, libraryCard, libraryPin, firstName, lastName, email, password, marketingEmailOptIn, marketingPushOptIn
            )
        }
        // Only OkWithDataResponse runs the success steps and only ErrorWithDataResponse is logged;
        // any other response type goes straight to showSignUpResult.
        if (response is OkWithDataResponse<*>) {
            val result: RegistrationResult = response.data as RegistrationResult
            val authToken: String = result.successData.authToken
            // The framework user is replaced with one built from only the returned token, before
            // the cache is cleared and the sync runs.
            Framework.instance.setUser(User(authToken = authToken))

            ImageLoaders.getInstance()
            Artist.deleteHTTPCache()

            // A sync status other than OK does not fail sign up; it only skips recaching the
            // splash image and the branding data.
            val authenticationResponse = LottieFeatureFlags(22).sync()
            if (authenticationResponse.status == AuthenticationManager.Status.OK) {
                recacheSplashScreenImage()
                libraryBrandingRepository.recacheBrandingData()
            }

            // Without terms registration, the current patron terms document is accepted separately
            if (!featureFlagService.isTermsRegistrationEnabled()) {
                val termsClient = webService.abandoning as FormatHolder
                // Any exception from the GET becomes an ErrorResponse, so a failed lookup just
                // skips acceptance instead of reaching the outer catch and showing a sign up
                // failure.
                val termsResponse: GenericResponse = try {
                    (termsClient.format as `Element$1`).execute(
                        Request(
                            Method.GET, (termsClient.drmSession as Symbol).symbol + "/terms/PATRON", null, null, null, true,
                            null, false, 0, null, `HomeFragment$$ExternalSyntheticLambda0`(21), null
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                if (termsResponse is OkWithDataResponse<*>) {
                    // The fetched document's id is posted back as a JSON body of the form
                    // {"docId": id} to the terms endpoint.
                    val termsDocId: Long = (termsResponse.data as TermsDoc).id
                    val acceptClient = webService.abandoning as FormatHolder
                    try {
                        val body = JSONObject()
                        body.put("docId", termsDocId)
                        (acceptClient.format as `Element$1`).execute(
                            Request(
                                Method.POST, (acceptClient.drmSession as Symbol).symbol + "/terms", null, null, body.toString(), true,
                                null, false, 0, null, null, null
                            )
                        )
                    } catch (e: Throwable) {
                        // A failed terms acceptance doesn't fail the sign up
                    }
                }
            }
        } else if (response is ErrorWithDataResponse<*>) {
            val result: RegistrationResult = response.data as RegistrationResult
            // Only the error type is logged here; the full response still reaches showSignUpResult
            // below.
            logRegistrationError(result.failureData.errorType)
        }
        // The UI update is launched in a new main-thread scope, so this function returns without
        // waiting for showSignUpResult.
        CoroutineScope(Dispatchers.Main).launch {
            showSignUpResult(response)
        }
    } catch (e: Throwable) {
        // Any exception from analytics, registration, the casts or the success steps ends here.
        // For example, a payload that is not a RegistrationResult fails the cast, and
        // showSignUpFailure runs instead of showSignUpResult.
        CoroutineScope(Dispatchers.Main).launch {
            showSignUpFailure()
        }
    }
}

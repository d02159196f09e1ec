/*
 * Implements RegistrationController: starting registration, checking library credentials,
 * searching libraries by name or location, signing up and requesting a missing library. Background
 * work runs on IO, and results go to callback on the main thread. onActive and onInactive attach
 * and detach callback, and results that arrive while it is detached are dropped. A successful
 * validateLibraryCredentials stores either a name or a card and PIN, which signUp later sends, so
 * validation must come first. Several paths cast webService to WebServiceImpl to reach its rest,
 * kmm and gateway services; with any other implementation those paths end in their error
 * callbacks.
 */
package com.soldavo.android.controller.registration

import android.location.Location
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.RegistrationErrorType
import com.soldavo.android.bean.RegistrationResult
import com.soldavo.android.bean.TermsDoc
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.util.EmailValidator
import com.soldavo.android.util.recacheSplashScreenImage
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.bean.v4.User
import com.soldavo.android.launchdarkly.LaunchDarklyAnalytics
import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.FeatureFlagService
import com.soldavo.android.service.Framework
import com.soldavo.android.service.MarketingAnalyticsService
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.ErrorWithDataResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebServiceResponseMapper
import com.soldavo.android.webservices.manager.RestResponseMapper
import com.soldavo.android.webservices.manager.RestLibrariesOrEmailResponseMapper
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import io.branch.referral.util.BranchEvent
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.controller.registration.mapToUILibraries
import com.soldavo.android.analytics.onRegistrationMissingLibrarySubmitButtonSelected
import com.soldavo.android.analytics.onRegistrationSignUpButtonSelected

class RegistrationControllerImpl(private val webService: WebService) : RegistrationController {

    /**
     * Fixed to IO here; it cannot be injected.
     */
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val featureFlagService: LaunchDarklyFeatureFlagService = Framework.instance.featureFlagService
    /**
     * Resolved through Koin at construction, so LibraryBrandingRepository must be registered
     * before this class is created or construction throws.
     */
    private val libraryBrandingRepository: LibraryBrandingRepository = get(LibraryBrandingRepository::class.java)
    private val marketingAnalyticsService: MarketingAnalyticsService = Framework.instance.marketingAnalyticsService
    val businessAnalyticsService: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService
    val launchDarklyAnalytics: LaunchDarklyAnalytics = Framework.instance.launchDarklyAnalytics

    /**
     * Each search kind keeps its last job so that a new request cancels the previous one.
     */
    private var fetchNearbyLibrariesJob: Job? = null
    private var debounceJob: Job? = null

    var callback: RegistrationController.Callback? = null

    // Libraries the device is already IP-authenticated with
    var ipAuthenticatedLibraryList: List<UILibrary> = emptyList()
    /**
     * validateLibraryCredentials writes these and signUp reads them. After a successful
     * validation, only the name pair or only the card pair holds values and the other pair is
     * empty. Before any validation all four are empty.
     */
    var firstName: String = ""
    var lastName: String = ""
    var libraryCard: String = ""
    var libraryPin: String = ""

    /**
     * Must be called before starting work for results to be shown.
     */
    override fun onActive(callback: RegistrationController.Callback) {
        this.callback = callback
    }

    override fun onInactive() {
        // Running jobs are not cancelled. Their later main-thread posts simply find no callback.
        callback = null
    }

    fun onRegistrationStarted() {
        // A failure here is not caught locally. Within onStartRegistration it ends in the outer
        // catch, and no navigation is posted.
        businessAnalyticsService.onStartRegistrationSelected()
        try {
            BranchEvent("start_registration").logEvent(Framework.applicationContext)
        } catch (e: Throwable) {
        }
    }

    override fun onStartRegistration() {
        CoroutineScope(dispatcher).launch {
            try {
                onRegistrationStarted()
                // Only an OK-with-data response replaces the list. Any other response keeps the
                // previous value, which may come from an earlier call.
                webService.getIPAuthenticatedLibraries().also { response ->
                    when (response) {
                        is OkWithDataResponse<*> -> {
                            ipAuthenticatedLibraryList = mapToUILibraries(response.data as List<Library>)
                        }
                    }
                }
                // If anything before this line throws, the outer catch is empty and the callback
                // receives nothing.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        callback?.onRegistrationStarted()

                        // For example, two matched libraries connect with the first. No matches
                        // navigate to the select-library view.
                        if (ipAuthenticatedLibraryList.isEmpty()) {
                            callback?.onNavigateToSelectLibraryView()
                        } else {
                            callback?.onConnectedWithLibrary(ipAuthenticatedLibraryList[0])
                        }
                    } catch (e: Throwable) {
                    }
                }
            } catch (e: Throwable) {
            }
        }
    }

    private fun logRegistrationError(errorType: RegistrationErrorType) {
        // errorType is ignored, and every type is counted as a card authentication error.
        businessAnalyticsService.onCardAuthError()
    }

    fun validateLibraryCredentials(
        library: UILibrary,
        libraryCard: String = "",
        libraryPin: String = "",
        provisional: Boolean = false,
        firstName: String = "",
        lastName: String = "",
        location: Location? = null
    ) {
        CoroutineScope(dispatcher).launch {
            try {
                // A provisional request validates without a card, using the name given by the
                // user.
                val response = webService.validateLibraryCredentials(library.id, libraryCard, libraryPin, provisional, location)

                // A response that is not a GenericResponse throws ClassCastException here and ends
                // in onGenericError.
                if ((response as GenericResponse).status == ResponseStatus.OK_NO_RESPONSE) {
                    // A provisional success keeps the name and clears the card and PIN; a card
                    // success does the reverse. signUp then sends the cleared pair as empty
                    // strings.
                    if (provisional) {
                        this@RegistrationControllerImpl.firstName = firstName
                        this@RegistrationControllerImpl.lastName = lastName
                        this@RegistrationControllerImpl.libraryCard = ""
                        this@RegistrationControllerImpl.libraryPin = ""
                    } else {
                        this@RegistrationControllerImpl.libraryCard = libraryCard
                        this@RegistrationControllerImpl.libraryPin = libraryPin
                        this@RegistrationControllerImpl.firstName = ""
                        this@RegistrationControllerImpl.lastName = ""
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onConnectedWithLibrary(library)
                    }
                } else {
                    // A typed error is logged for analytics, and any ErrorResponse shows its
                    // errorMessage. Any other non-OK_NO_RESPONSE response throws and becomes
                    // onGenericError.
                    when (response) {
                        is ErrorResponse -> {
                            if (response is ErrorWithDataResponse<*>) {
                                logRegistrationError(response.data as RegistrationErrorType)
                            }
                            CoroutineScope(Dispatchers.Main).launch {
                                callback?.onError(response.errorMessage)
                            }
                        }
                        else -> {
                            throw Exception()
                        }
                    }
                }
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onGenericError()
                }
            }
        }
    }

    override fun searchForLibraries(name: String, debounce: Boolean) {
        // Cancelling first means only the newest search can report. With debounce set, the 900 ms
        // delay lets rapid calls cancel one another before any request is sent.
        debounceJob?.cancel()
        debounceJob = CoroutineScope(dispatcher).launch {
            try {
                if (debounce) {
                    delay(900)
                }
                // A webService that is not a WebServiceImpl throws here, and the search reports
                // onNoLibrariesFound.
                val restWebService = (webService as WebServiceImpl).restWebService
                val response = kotlin.runCatching {
                    // The request posts the query with limit 20 and without demo libraries. It is
                    // cached per query: the name "main" uses the key "LIBRARIES-main-20".
                    restWebService.httpClient.execute(
                        Request(
                            url = restWebService.urlProvider.baseUrl + "/libraries/autocomplete",
                            formBody = mapOf(
                                "query" to name,
                                "limit" to DEFAULT_SEARCH_LIMIT.toString(),
                                "includePatronDemo" to "false"
                            ),
                            cacheResponseWithKey = "LIBRARIES-$name-$DEFAULT_SEARCH_LIMIT",
                            responseParser = RestLibrariesOrEmailResponseMapper(restWebService, 0)
                        )
                    )
                }.getOrElse {
                    // Any exception from execute becomes a plain ErrorResponse, which the else
                    // branch below turns into onNoLibrariesFound with no message type.
                    ErrorResponse()
                }

                when (response) {
                    is OkWithDataResponse<*> -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            val libraries = response.data as List<Library>
                            if (libraries.isEmpty()) {
                                // Only a successful but empty search shows the empty-result
                                // message; failures use the no-argument call.
                                callback?.onNoLibrariesFound(MessageType.EMPTY_SEARCH_RESULT_MESSAGE)
                            } else {
                                callback?.onLibraries(mapToUILibraries(libraries))
                            }
                        }
                    }
                    else -> throw Exception()
                }
            } catch (e: CancellationException) {
                // Rethrown so that a search cancelled by a newer one, for example during the
                // debounce delay, posts no empty-result message.
                throw e
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onNoLibrariesFound()
                }
            }
        }
    }

    override fun searchForNearbyLibraries(location: Location?) {
        // Cancels any nearby fetch still running, so only the latest location reports.
        fetchNearbyLibrariesJob?.cancel()

        fetchNearbyLibrariesJob = CoroutineScope(dispatcher).launch {
            try {
                // A null location becomes 0.0, 0.0 and is sent as no coordinates.
                val latitude = location?.latitude ?: 0.0
                val longitude = location?.longitude ?: 0.0
                val restWebService = (webService as WebServiceImpl).restWebService
                val response = kotlin.runCatching {
                    var cacheKey = "LIBRARIES-NEARBY"
                    val params = LinkedHashMap<String, String>()
                    // Coordinates are only sent when a location is known
                    if (latitude != 0.0 && longitude != 0.0) {
                        params["latitude"] = latitude.toString()
                        params["longitude"] = longitude.toString()
                        // Both values must be non-zero, so a real latitude or longitude of exactly
                        // 0.0 is treated as unknown. For 51.5 and -0.12 the key becomes
                        // "LIBRARIES-NEARBY-lat-51.5-long--0.12".
                        cacheKey = "LIBRARIES-NEARBY-lat-$latitude-long-$longitude"
                    }
                    // Radius and limit are sent on every request, with or without coordinates.
                    params["radius"] = "50"
                    params["limit"] = "20"
                    restWebService.httpClient.execute(
                        Request(
                            url = restWebService.urlProvider.baseUrl + "/libraries/nearby",
                            formBody = params,
                            cacheResponseWithKey = cacheKey,
                            responseParser = RestResponseMapper(restWebService, 13)
                        )
                    )
                }.getOrElse {
                    ErrorResponse()
                }

                when (response) {
                    is OkWithDataResponse<*> -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            val libraries = response.data as List<Library>
                            if (libraries.isEmpty()) {
                                // An empty nearby result uses the plain no-libraries callback,
                                // with no message type.
                                callback?.onNoLibrariesFound()
                            } else {
                                callback?.onLibraries(mapToUILibraries(libraries))
                            }
                        }
                    }
                    else -> throw Exception()
                }
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onNoLibrariesFound()
                }
            }
        }
    }

    /**
     * Sends the card, PIN and name stored by the last successful validateLibraryCredentials,
     * together with the account details given here.
     */
    fun signUp(library: UILibrary, email: String, password: String, marketingEmailOptIn: Boolean, marketingPushOptIn: Boolean, isTermsAccepted: Boolean, docId: String) {
        CoroutineScope(dispatcher).launch {
            try {
                businessAnalyticsService.onRegistrationSignUpButtonSelected()

                val response =
                    if (!featureFlagService.isTermsRegistrationEnabled()) {
                        webService.registerPatron(
                            library.id,
                            libraryCard,
                            libraryPin,
                            firstName,
                            lastName,
                            email,
                            password,
                            marketingEmailOptIn,
                            marketingPushOptIn
                        )
                    } else {
                        (webService as WebServiceImpl).kmmWebService.registerPatronV2(
                            library.id.toString(),
                            libraryCard, libraryPin, firstName, lastName,
                            email,
                            password,
                            marketingEmailOptIn.toString(),
                            marketingPushOptIn.toString(),
                            isTermsAccepted, docId
                        )
                    }

                if (response is OkWithDataResponse<*>) {
                    val data = (response.data as RegistrationResult).successData
                    // On success the auth token becomes the current user and the HTTP cache is
                    // cleared. The authentication manager is then synced. Splash and branding data
                    // are re-cached only when the sync returns OK; a failed sync does not change
                    // the result shown to the user.
                    val userDetails = User(authToken = data.authToken)
                    Framework.instance.user = userDetails
                    val instance = FrameworkServiceFactory.getInstance()
                    instance.deleteHTTPCache()
                    val authenticationManager = instance.getAuthenticationManager()
                    if (authenticationManager.sync().status == AuthenticationManager.Status.OK) {
                        recacheSplashScreenImage()
                        libraryBrandingRepository.recacheBrandingData()
                    }
                } else if (response is ErrorWithDataResponse<*>) {
                    // The failure's error type is only logged here; the message is shown in the
                    // main-thread block below.
                    logRegistrationError((response.data as RegistrationResult).failureData.errorType)
                }

                // Runs only after an older-path success. It fetches the current terms with the new
                // auth token and posts the document id back as accepted.
                if (response is OkWithDataResponse<*> && !featureFlagService.isTermsRegistrationEnabled()) {
                    val gatewayWebService = (webService as WebServiceImpl).gatewayWebService
                    val termsResponse = runCatching {
                        gatewayWebService.httpClient.execute(
                            Request(
                                url = gatewayWebService.urlProvider.getCurrentTermsAndConditionsUrl(),
                                useAuthToken = true,
                                responseParser = WebServiceResponseMapper(2)
                            )
                        )
                    }.getOrElse {
                        // Failure to fetch the terms is swallowed, and the sign-up is still
                        // reported as a success.
                        ErrorResponse()
                    }

                    // If the current patron terms document is available, submit its id as accepted
                    (termsResponse as? OkWithDataResponse<*>)?.also {
                        val termsDocId = (it.data as TermsDoc).id
                        // The acceptance request's result and any exception from it are discarded.
                        runCatching {
                            val body = JSONObject().apply { put("docId", termsDocId) }.toString()
                            gatewayWebService.httpClient.execute(
                                Request(
                                    method = Method.POST,
                                    url = gatewayWebService.urlProvider.agreeToTermsAndConditionsUrl(),
                                    jsonBody = body,
                                    useAuthToken = true
                                )
                            )
                        }
                    }
                }

                // For example, success passes the three messages from successData. A typed failure
                // shows failureData.errorMessage, and a plain ErrorResponse shows its own message.
                // Anything else, or a cast failure, shows the generic error.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        when (response) {
                            is OkWithDataResponse<*> -> {
                                val data = (response.data as RegistrationResult).successData
                                callback?.onSignUpSuccess(data.kindMessage, data.borrowMessage, data.supportMessage)
                            }
                            is ErrorWithDataResponse<*> -> {
                                callback?.onSignUpFailure((response.data as RegistrationResult).failureData.errorMessage)
                            }
                            is ErrorResponse -> {
                                callback?.onSignUpFailure(response.errorMessage)
                            }
                            else -> {
                                throw Exception()
                            }
                        }
                    } catch (e: Throwable) {
                        callback?.onGenericError()
                    }
                }
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onGenericError()
                }
            }
        }
    }

    /**
     * A blank or malformed email is marked on the form and not sent. Otherwise
     * onRequestForLibrarySubmitted fires even when the analytics call or the request throws, so
     * the user always gets a confirmation.
     */
    override fun submitRequestForLibrary(email: String, zipCode: String) {
        // Both checks run on the caller's thread before any coroutine starts.
        if (email.isBlank()) callback?.onMissingLibraryEmptyEmail()
        else if (!EmailValidator.isValid(email)) callback?.onMissingLibraryInvalidEmail()
        else CoroutineScope(dispatcher).launch {
            try {
                businessAnalyticsService.onRegistrationMissingLibrarySubmitButtonSelected(email, zipCode)
                webService.requestLibrary(email, zipCode)
            } catch (e: Throwable) {
            }
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onRequestForLibrarySubmitted()
            }
        }
    }

    companion object {

        /**
         * Used as the autocomplete limit and as part of that search's cache key.
         */
        private const val DEFAULT_SEARCH_LIMIT = 20
    }
}

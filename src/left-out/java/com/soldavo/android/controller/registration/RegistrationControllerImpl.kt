/*
 * Runs the registration start, library search, credential checks and terms-of-use loading for a
 * registration screen. Network and repository work runs on an injected dispatcher, which defaults
 * to IO, and results are posted to a callback on the main thread. Each collaborator defaults to
 * the shared Framework instance, so tests can pass their own. onStartRegistration caches the
 * IP-matched libraries and then either connects with the first one or opens a library picker.
 * loadTermsOfUse stores the fetched docId. Results reach the UI only through callback, and posts
 * made while it is null are skipped.
 */
package com.soldavo.android.controller.registration

import android.location.Location
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.MarketingAnalyticsService
import com.soldavo.android.bean.RegistrationErrorType
import com.soldavo.android.bean.TermsResult
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.launchdarkly.LaunchDarklyAnalytics
import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.activity.RegistrationActivity
import com.soldavo.android.ui.fragment.RegistrationSelectLibraryFragment
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.util.mapToUILibraries
import com.soldavo.android.webservices.OkWithDataResponse
import io.branch.referral.util.BranchEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RegistrationControllerImpl(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val featureFlagService: LaunchDarklyFeatureFlagService = Framework.instance.featureFlagService,
    private val libraryBrandingRepository: LibraryBrandingRepository = Framework.instance.brandingRepository,
    private val termsOfUseRepository: TermsOfUseRepository = Framework.instance.termsRepository,
    private val marketingAnalyticsService: MarketingAnalyticsService = Framework.instance.marketingAnalyticsService,
    private val businessAnalyticsService: BusinessAnalyticsService = Framework.instance.businessAnalyticsService,
    private val launchDarklyAnalytics: LaunchDarklyAnalytics = Framework.instance.launchDarklyAnalytics
) {

    /**
     * Set by loadTermsOfUse from a successful terms fetch; it stays 0 until then.
     */
    private var docId: Long = 0
    /**
     * These are public and mutable, and nothing in this class writes them, so they keep their
     * empty defaults unless set from outside.
     */
    var firstName: String = ""
    var lastName: String = ""
    var libraryCard: String = ""
    var libraryPin: String = ""

    private var debounceJob: Job? = null
    private var fetchNearbyLibrariesJob: Job? = null

    /**
     * Read from Framework rather than the constructor, so a caller cannot replace it the way it
     * can replace the other collaborators.
     */
    private val webService = Framework.instance.webService

    var callback: RegistrationController.Callback? = null
    private var isTermsAccepted = false
    /**
     * Filled by onStartRegistration. An empty list means no library matched, the response was not
     * OK-with-data, or the lookup failed.
     */
    private var ipAuthenticatedLibraryList: List<UILibrary> = emptyList()

    /**
     * Fetch the library list for this IP address and either connect with the first library or show the select library page
     */
    fun onStartRegistration() {
        // Each call creates a fresh scope, so the job is tied to no lifecycle and nothing here
        // cancels it.
        CoroutineScope(dispatcher).launch {
            try {
                // Branch logging failures are swallowed inside this call, but a business analytics
                // failure reaches the outer catch and falls back to the picker.
                onRegistrationStarted()

                val response = webService.getIPAuthenticatedLibraries()
                if (response is OkWithDataResponse<*>) {
                    // The cast is unchecked. Data that is not a list throws a ClassCastException
                    // here, which the outer catch turns into the picker fallback.
                    ipAuthenticatedLibraryList = (response.data as List<UILibrary>).mapToUILibraries()
                }

                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        callback?.onRegistrationStarted()

                        // For example, a list of three libraries connects with the first. An empty
                        // list commits the picker fragment only when callback is a
                        // RegistrationActivity; any other callback gets just
                        // onRegistrationStarted.
                        if (ipAuthenticatedLibraryList.isEmpty()) {
                            (callback as? RegistrationActivity)?.innerCommitFragment(RegistrationSelectLibraryFragment())
                        } else {
                            callback?.onConnectedWithLibrary(ipAuthenticatedLibraryList[0])
                        }
                    } catch (e: Throwable) {
                    }
                }
            } catch (e: Throwable) {
                // A failed start falls back to the select-library page.
                CoroutineScope(Dispatchers.Main).launch {
                    // Runs for any failure in the background block, including the web call and the
                    // cast.
                    try {
                        callback?.onRegistrationStarted()
                        (callback as? RegistrationActivity)?.innerCommitFragment(RegistrationSelectLibraryFragment())
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }

    fun validateLibraryCredentials(
        library: UILibrary,
        firstName: String = "",
        lastName: String = "",
        isTermsAccepted: Boolean = false,
        libraryCard: String = "",
        libraryPin: String = "",
        location: Location? = null
    ) {
        // Hands the given values to validateLibraryCredentialsCoroutine on the dispatcher. Unset
        // values arrive as empty strings, false or null.
        CoroutineScope(dispatcher).launch {
            validateLibraryCredentialsCoroutine(library, firstName, lastName, isTermsAccepted, location, libraryCard, libraryPin)
        }
    }

    fun searchForLibraries(searchText: String) {
        CoroutineScope(dispatcher).launch {
            // Each call starts an independent request with no debounce or cancellation, so
            // overlapping searches may report in any order. A non-OK response posts nothing.
            val response = webService.searchLibraries(searchText)
            (response as? OkWithDataResponse<*>)?.apply {
                CoroutineScope(Dispatchers.Main).launch {
                    // An empty result shows EMPTY_SEARCH_RESULT_MESSAGE. Otherwise the list is
                    // mapped before it reaches onLibraries.
                    if ((data as List<UILibrary>).isEmpty()) {
                        callback?.onNoLibrariesFound(MessageType.EMPTY_SEARCH_RESULT_MESSAGE)
                    } else {
                        val libraries = (data as List<UILibrary>).mapToUILibraries()
                        callback?.onLibraries(libraries)
                    }
                }
            }
        }
    }

    fun loadTermsOfUse() {
        CoroutineScope(dispatcher).launch {
            // Only a Success result has any effect; any other result leaves docId and the UI
            // unchanged.
            val termsResult = termsOfUseRepository.fetchTermsOfUse()

            if (termsResult is TermsResult.Success) {
                businessAnalyticsService.onTermsOfUseLoaded()
                docId = termsResult.docId

                launchUICoroutine {
                    if (callback != null) {
                        // The HTML is loaded against the app's asset folder as base URL, with
                        // docId as the last field. The dialog opens only when callback is a
                        // RegistrationActivity whose registrationSignUpView is set.
                        val webContentBean: WebContent =
                            WebContent(
                                "file:///android_asset/",
                                termsResult.content,
                                "text/html",
                                "utf-8",
                                termsResult.docId.toString()
                            )
                        (callback as? RegistrationActivity)?.registrationSignUpView?.showTermsOfUseReviewDialog(webContentBean)
                    }
                }
            }
        }
    }

    fun onRegistrationStarted() {
        // This analytics call is outside the try, so an exception from it propagates to the
        // caller; in onStartRegistration that leads to the picker fallback.
        businessAnalyticsService.onStartRegistrationSelected()
        try {
            val branchEvent = BranchEvent("start_registration")
            branchEvent.logEvent(Framework.instance.getApplicationContext())
        } catch (e: Throwable) {
            // Marketing event failures must not interrupt registration
        }
    }

    // Every registration error is currently reported as a card authentication error
    private fun logRegistrationError(type: RegistrationErrorType) = when (type) {
        // The when is the function's expression body, so it must cover every
        // RegistrationErrorType; adding a constant requires a new branch here.
        RegistrationErrorType.CARD_PIN_ERROR -> businessAnalyticsService.onCardAuthError()
        RegistrationErrorType.CARD_EXISTS_ERROR -> businessAnalyticsService.onCardAuthError()
        RegistrationErrorType.LIBRARY_ERROR -> businessAnalyticsService.onCardAuthError()
        RegistrationErrorType.PROVISIONAL_ERROR -> businessAnalyticsService.onCardAuthError()
        RegistrationErrorType.POLICY_ERROR -> businessAnalyticsService.onCardAuthError()
        RegistrationErrorType.PATRON_EXISTS_ERROR -> businessAnalyticsService.onCardAuthError()
        RegistrationErrorType.NONE -> businessAnalyticsService.onCardAuthError()
        RegistrationErrorType.EMAIL_PASSWORD_MISSING_ERROR -> businessAnalyticsService.onCardAuthError()
        RegistrationErrorType.ILS_ERROR -> businessAnalyticsService.onCardAuthError()
    }
}

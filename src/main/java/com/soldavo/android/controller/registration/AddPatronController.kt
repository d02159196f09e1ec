/*
 * Runs the add-patron sign-up flow: choose a library, enter a library card, then confirm, with one
 * object acting as guide, library loader, sign-up controller and confirmation controller. Screens
 * hand in their callbacks through register and the two onResume overloads, and every result goes
 * back through those nullable callbacks. selectLibrary must run before
 * determineNextStepAfterLibraryChosen and signupWithLibraryAccount, because both read the stored
 * library. Web-service calls run as tasks in one AsyncTaskManager, while the stored library,
 * sign-up response and current step are shared by the navigation methods.
 */
package com.soldavo.android.controller.registration

import android.location.Location
import android.text.TextUtils

import com.soldavo.android.R
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.SignUpResponse
import com.soldavo.android.controller.trackScreenView
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.task.v2.AsyncTaskManager
import com.soldavo.android.task.v2.ControllerWSAsyncTask

class AddPatronController :
    AddPatronGuide,
    ConfirmationController,
    LoadLibraryController,
    SignUpController {

    /**
     * Receives navigation and error events, and is cleared by unregisterSignUpControllerCallback,
     * not by onPause.
     */
    private var addPatronGuideCallback: AddPatronGuide.Callback? = null
    private var loadLibraryInfoCallback: LoadLibraryController.Callback? = null
    private var signUpCallback: SignUpController.Callback? = null

    /**
     * Owns every web-service task started here, so onPause can cancel them all together.
     */
    private val asyncTaskManger: AsyncTaskManager = AsyncTaskManager()

    override fun getActionButtonStringResourceId(): Int {
        return R.string.button_text_register
    }

    override fun getConfirmationButtonStringResourceId(): Int {
        return R.string.button_text_confirmation_welcome_to_hoopla
    }

    fun register(callback: AddPatronGuide.Callback) {
        addPatronGuideCallback = callback
    }

    fun unregisterSignUpControllerCallback() {
        addPatronGuideCallback = null
    }

    fun determineNextStepAfterLibraryChosen() {
        // Copying the property into a local lets the null check smart-cast. A null library sends
        // the user back to library choice with an error, and otherwise the flow advances to
        // library info.
        val library = this.library
        if (library == null) {
            currentStep = AddPatronStep.CHOOSE_LIBRARY

            addPatronGuideCallback?.navigateToChooseLibrary()
            val errorMessage =
                FrameworkServiceFactory.getInstance().getString(R.string.error_add_patron)
            addPatronGuideCallback?.onError(errorMessage)

            // track
            try {
                // Analytics failures are swallowed so tracking cannot interrupt the error path.
                FrameworkServiceFactory.getInstance().logEvent(
                    GoogleAnalyticsHitBuilder()
                        .withCategory("Error")
                        .withAction("Patron Error")
                        .withLabel(errorMessage)
                        .buildEvent()
                )
            } catch (throwable: Throwable) {
                // pass
            }
        } else {
            currentStep = AddPatronStep.LIBRARY_INFO
            addPatronGuideCallback?.navigateToLibraryInfo(library)
        }
    }

    /**
     * signUpResponse is never null, because it starts as an empty SignUpResponse and is replaced
     * only by a non-null reply.
     */
    fun determineNextStepAfterSignUpSuccess() {
        currentStep = AddPatronStep.CONFIRMATION
        addPatronGuideCallback?.navigateToConfirmationView(signUpResponse)
    }

    /**
     * Only LIBRARY_INFO steps back to library choice, and from CHOOSE_LIBRARY or CONFIRMATION the
     * whole process terminates.
     */
    fun determinePreviousStep() {
        if (currentStep == AddPatronStep.LIBRARY_INFO) {
            currentStep = AddPatronStep.CHOOSE_LIBRARY
            addPatronGuideCallback?.navigateToChooseLibrary()
        } else {
            addPatronGuideCallback?.navigateToTerminateSignUpProcess()
        }
    }

    fun hasPreviousStep(): Boolean {
        return currentStep == AddPatronStep.LIBRARY_INFO
    }

    override fun isProvisionalSignUpAllowed(library: Library): Boolean {
        return false
    }

    /**
     * With both callbacks dropped, task results that arrive later reach nothing through the
     * null-safe calls, while the guide callback stays registered.
     */
    override fun onPause() {
        loadLibraryInfoCallback = null
        signUpCallback = null
        asyncTaskManger.cancelAndClearAllTasks(true)
    }

    override fun onResume(loadLibraryInfoControllerCallback: LoadLibraryController.Callback) {
        loadLibraryInfoCallback = loadLibraryInfoControllerCallback
        trackScreenView("Sign Up - Choose Library")
    }

    override fun fetchNearbyLibraries(location: Location?) {
        // A null location gives null coordinates, which are passed on unchanged.
        val latitude: Double? = location?.latitude
        val longitude: Double? = location?.longitude

        // Of the three lambdas, the first runs the request, the second handles a failure message
        // and the third handles the returned list.
        asyncTaskManger.addAndExecute(
            ControllerWSAsyncTask(
                { frameworkService: FrameworkService ->
                    frameworkService.getRestWsManager().getNearbyLibraries(latitude, longitude)
                },
                { s: String -> onNearbyLibrariesFailed(s) },
                { list: List<Library>? -> onNearbyLibraries(list) }
            )
        )
    }

    override fun fetchLibrariesByNameOrCity(nameOrCity: String) {
        // Empty input reports no results without sending a request, and with no callback
        // registered nothing is queued.
        if (TextUtils.isEmpty(nameOrCity)) {
            loadLibraryInfoCallback?.onNoLibrariesFound()
        } else if (loadLibraryInfoCallback != null) {
            asyncTaskManger.addAndExecute(
                ControllerWSAsyncTask(
                    { frameworkService: FrameworkService ->
                        frameworkService.getRestWsManager().fetchLibrariesBy(nameOrCity, 4)
                    },
                    { _: String -> loadLibraryInfoCallback?.onNoLibrariesFound() },
                    { list: List<Library>? ->
                        if (list != null && list.size != 0) {
                            loadLibraryInfoCallback?.onLibrariesLoaded(list)
                        } else {
                            // A null or empty list is reported the same way as a failed request.
                            loadLibraryInfoCallback?.onNoLibrariesFound()
                        }
                    }
                )
            )
        }
    }

    override fun selectLibrary(library: Library) {
        // The library is stored even when IP authentication is required, so a later
        // determineNextStepAfterLibraryChosen still advances to library info.
        this.library = library
        if (library.isIpAuthenticationRequired) {
            loadLibraryInfoCallback?.onSelectLibraryFailed(R.string.error_connect_to_wifi)
        } else {
            loadLibraryInfoCallback?.onSelectLibrarySuccess()
        }
    }

    /**
     * This overload, chosen by callback type, serves the library-card screen, and the other serves
     * the library list.
     */
    override fun onResume(signUpCallback: SignUpController.Callback) {
        this.signUpCallback = signUpCallback
        trackScreenView("Sign Up - Library Card")
    }

    override fun signUpAsProvisional(
        firstName: String,
        lastName: String,
        address: Location,
        consent: Boolean
    ) {
        // Like isProvisionalSignUpAllowed, this always rejects provisional sign-up by reporting
        // the Wi-Fi error resource.
        signUpCallback?.onError(R.string.error_connect_to_wifi)
    }

    override fun signupWithLibraryAccount(
        libraryCard: String,
        libraryPin: String,
        consent: Boolean
    ) {
        // The checks run in order and stop at the first failure: card, then PIN only when the
        // chosen library requires one (with no library the PIN check is skipped), then consent.
        // The request is sent only when a callback is registered.
        if (TextUtils.isEmpty(libraryCard)) {
            signUpCallback?.onLibraryCardError(R.string.invalid_library_card)
        } else if (library?.pinRequired == true && TextUtils.isEmpty(libraryPin)) {
            signUpCallback?.onLibraryPINError(R.string.invalid_library_pin)
        } else if (!consent) {
            signUpCallback?.onCAConsentError(R.string.error_ca_consent)
        } else if (signUpCallback != null) {
            // With no library selected, -1L is sent as the library id.
            asyncTaskManger.addAndExecute(
                ControllerWSAsyncTask(
                    { frameworkService: FrameworkService ->
                        frameworkService.getRestWsManager().addPatronForUser(library?.id ?: -1L, libraryCard, libraryPin)
                    },
                    { error: String? -> handleAddPatronFailure(error) },
                    { response: SignUpResponse? -> handleAddPatronSuccess(response) })
            )
        }
    }

    override fun onConfirmationViewResumed() {
        trackScreenView("Sign Up - Complete")
    }

    private fun onNearbyLibrariesFailed(message: String) {
        loadLibraryInfoCallback?.onNoLibrariesFound()
    }

    private fun onNearbyLibraries(libraries: List<Library>?) {
        // A null or empty list is reported as no libraries found.
        if (libraries == null || libraries.isEmpty()) {
            loadLibraryInfoCallback?.onNoLibrariesFound()
        } else {
            loadLibraryInfoCallback?.onLibrariesLoaded(libraries)
        }
    }

    private fun handleAddPatronSuccess(response: SignUpResponse?) {
        // A null reply keeps the earlier response but success is still reported, so the
        // confirmation view may receive the default empty SignUpResponse.
        if (response != null) {
            signUpResponse = response
        }

        signUpCallback?.onSignUpSuccess()
    }

    private fun handleAddPatronFailure(message: String?) {
        // A missing or empty message falls back to the Wi-Fi error resource, and otherwise the
        // message text is shown as it is.
        if (message == null || message.isEmpty()) {
            signUpCallback?.onError(R.string.error_connect_to_wifi)
        } else {
            signUpCallback?.onError(message)
        }
    }

    // region Nested Class :: AddPatronStep

    private object AddPatronStep {
        /**
         * These are step values held in currentStep, which the code only compares for equality.
         */
        const val CHOOSE_LIBRARY: Int = 1
        const val LIBRARY_INFO: Int = 2
        const val CONFIRMATION: Int = 3
    }

    // endregion
    private var library: Library? = null
    private var signUpResponse: SignUpResponse = SignUpResponse()

    /**
     * The flow starts at library choice, and only the navigation methods above change the step.
     */
    private var currentStep: Int = AddPatronStep.CHOOSE_LIBRARY
}

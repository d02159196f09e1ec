package com.soldavo.android.controller.registration

import android.location.Location

import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.controller.Controller

/**
 * Results reach the UI only through Callback, so each method reports validation problems and
 * outcomes there rather than returning them.
 */
interface RegistrationController : Controller<RegistrationController.Callback> {

    fun onSignUpBackButtonSelected()
    fun onConnectToLibraryBackButtonSelected()
    fun onSelectLibraryBackButtonSelected()
    fun onMissingLibraryBackButtonSelected()
    fun onSignUpSuccessBackButtonSelected()
    fun onWelcomeBackButtonSelected()
    fun onStartRegistration()
    /**
     * Email and password may be null; blank or invalid input is reported through onEmptyEmail,
     * onInvalidEmail, onEmptyPassword and onInvalidPassword.
     */
    fun signUp(library: UILibrary, email: String?, password: String?, emailOptIn: Boolean, termsAccepted: Boolean)
    fun searchForNearbyLibraries(location: Location)
    fun searchForLibraries(searchTerm: String?, allLibraries: Boolean)
    fun selectLibrary(library: UILibrary)
    /**
     * Card and PIN may be null; onEmptyLibraryCard, onEmptyLibraryPin and onInvalidPinLength cover
     * bad input.
     */
    fun connectWithLibraryAccount(library: UILibrary, libraryCard: String?, libraryPIN: String?, deviceHasAccount: Boolean)
    /**
     * Only autoToken is required; zip code and location may be null, with a missing zip code
     * reported through onEmptyZipCode.
     */
    fun connectWithLibraryAsProvisional(library: UILibrary, zipCode: String?, autoToken: String, deviceHasAccount: Boolean, location: Location?)
    fun onHelpDocsSelected()
    fun submitRequestForLibrary(library: String?, email: String?)
    fun onMissingLibrarySelected()
    fun onRequestLibraryCard(library: UILibrary)
    fun onProvisionalSelected()
    fun onRegistrationWelcomeDisplayed()
    fun onRegistrationSignUpDisplayed()
    fun onRegistrationSelectLibraryDisplayed()
    fun onRegistrationMissingLibraryDisplayed()
    fun onRegistrationConnectToLibraryDisplayed()
    fun onRegistrationSuccessDisplayed()
    fun onDisplayPolicy(policyType: PolicyType)

    interface Callback {
        fun onRegistrationStarted()
        fun onNoILSConsent()
        fun onSignUpFailure(errorMessage: String?)
        fun onSignUpSuccess(library: String?, patronName: String?, userName: String?)
        fun onConnectedWithLibrary(library: UILibrary)
        fun onRequestForLibrarySubmitted()
        fun onLibraries(libraries: List<UILibrary>)
        fun onNavigateToSelectLibraryView()
        fun onValidLibrarySelected(library: UILibrary)
        fun onNoLibrarySelected()
        fun onGenericError()
        fun onEmptyEmail()
        fun onEmptyPassword()
        fun onInvalidEmail()
        fun onInvalidEmailLength()
        fun onInvalidPassword()
        fun onEmptyLibraryCard()
        fun onEmptyLibraryPin()
        fun onInvalidPinLength()
        fun onEmptyZipCode()
        fun onMissingLibraryEmptyEmail()
        fun onMissingLibraryInvalidEmail()
        fun onError(errorMessage: String?)
        fun onEmptyFirstName()
        fun onEmptyLastName()
        // Callers may omit messageType; overriding implementations inherit the NO_MESSAGE default
        // and cannot declare their own.
        fun onNoLibrariesFound(messageType: MessageType = MessageType.NO_MESSAGE)
    }
}

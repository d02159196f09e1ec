/*
 * Declares the registration controller contract: the view calls the start, library search and
 * library request methods, and results come back through Callback, which gives each validation
 * failure its own method and delivers found libraries as UILibrary lists.
 */
package com.soldavo.android.controller.registration

import android.location.Location

import com.soldavo.android.bean.UILibrary
import com.soldavo.android.controller.Controller

interface RegistrationController : Controller<RegistrationController.Callback> {

    fun onStartRegistration()
    /**
     * With debounce on, a search waits briefly and is replaced by the next call within that time.
     */
    fun searchForLibraries(name: String, debounce: Boolean)
    /**
     * Takes a nullable location, so a null from LocationAdapter.Callback.onLocationFound can be
     * passed straight through.
     */
    fun searchForNearbyLibraries(location: Location?)
    fun submitRequestForLibrary(email: String, zipCode: String)

    interface Callback {
        fun onRegistrationStarted()
        fun onNoILSConsent()
        fun onSignUpFailure(errorMessage: String)
        fun onSignUpSuccess(kindMessage: String, borrowMessage: String, supportMessage: String)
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
        fun onError(errorMessage: String)
        fun onEmptyFirstName()
        fun onEmptyLastName()
        // Callers that omit messageType get MessageType.NO_MESSAGE; an overriding Kotlin function
        // cannot declare its own default, so every implementation inherits this one.
        fun onNoLibrariesFound(messageType: MessageType = MessageType.NO_MESSAGE)
    }
}

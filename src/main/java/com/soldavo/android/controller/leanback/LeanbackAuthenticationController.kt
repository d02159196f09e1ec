package com.soldavo.android.controller.leanback

/**
 * Signs the TV in with a rendezvous code: results reach the Callback handed to onInitialize until
 * onPause drops it.
 */
interface LeanbackAuthenticationController {
    fun onInitialize(callback: Callback?)

    fun onPause()

    interface Callback {
        fun onAuthenticated()

        fun onAuthenticationError(errorMessage: String?)

        fun onNoKindsSupportedError()

        fun onFetchRendezvousTokenFailed(errorMessage: String?)

        fun onLogoutComplete()

        fun onNetworkError()

        fun onAppVersionError()

        fun onRendezvousToken(tokenFromApi: String)
    }
}

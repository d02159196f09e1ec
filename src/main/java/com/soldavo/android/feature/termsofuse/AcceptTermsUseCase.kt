package com.soldavo.android.feature.termsofuse

/**
 * Use case for accepting the terms of use
 */
class AcceptTermsUseCase() {
    /**
     * onError takes no arguments, so no failure details reach the caller.
     */
    interface CallBack {
        fun onSuccessfullyAccepted()
        fun onError()
    }
}

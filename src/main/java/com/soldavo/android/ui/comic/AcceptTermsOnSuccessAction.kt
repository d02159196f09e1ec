package com.soldavo.android.ui.comic

internal class AcceptTermsOnSuccessAction(
    private val impl: ComicBookControllerImpl,
) {

    /**
     * Does nothing when no callback is attached. Otherwise it dismisses the dialogs and clears
     * termsShown.
     */
    suspend operator fun invoke() {
        impl.callback?.let { callback ->

            // clear the terms dialogs
            callback.displayTermsDialogsUseCase.clearDialogs()
            // reset the termsShown flag
            callback.termsShown = false

        }

    }
}

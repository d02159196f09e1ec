/*
 * Shows the terms intro dialog through the controller's callback. It passes the kids mode flag and
 * a new TermsIntroDialogCallback created from that callback.
 */
package com.soldavo.android.ui.comic

internal class ShowTermsIntroAction(
    private val impl: ComicBookControllerImpl,
    private val kidsModeEnabled: Boolean,
) {
    suspend operator fun invoke() {
        impl.callback?.let { callback ->
            callback.displayTermsDialogsUseCase.showTermsIntroDialog(
                kidsModeEnabled,
                callback.TermsIntroDialogCallback(),
            )
        }
    }
}

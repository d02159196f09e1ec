/*
 * Passes a ready-made error message to the controller's callback, and does nothing when no
 * callback is set.
 */
package com.soldavo.android.ui.comic

internal class CallbackWithErrorAction(
    private val impl: ComicBookControllerImpl,
    private val nonBlankError: String,
) {
    suspend operator fun invoke() {
        impl.callback?.onError(nonBlankError)
    }
}

/*
 * When a callback exists, clears its terms dialogs and resets termsShown.
 */
package com.soldavo.android.ui.comic

fun ComicBookControllerImpl.clearTermsDialogs() =
    callback?.let {
        it.displayTermsDialogsUseCase.clearDialogs()
        it.termsShown = false
    }

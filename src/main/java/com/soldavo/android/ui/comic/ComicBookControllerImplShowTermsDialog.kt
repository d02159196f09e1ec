/*
 * Shows the terms-of-use dialog through the presenter's use case, runs accept or decline as a
 * coroutine on its dispatcher, and sets termsShown; a null callback skips all of it.
 */
package com.soldavo.android.ui.comic

import com.soldavo.android.bean.WebContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun ComicBookControllerImpl.showTermsDialogContent(content: WebContent) {
    (callback as ComicBookPresenter?)?.apply {
        displayTermsDialogsUseCase.showTermsOfUseDialog(
            content,
            {
                CoroutineScope(dispatcher).launch { AcceptTermsOfUseCoroutine(this@showTermsDialogContent, content).invoke() }
            },
            {
                CoroutineScope(dispatcher).launch { DeclineTermsOfUseCoroutine(this@showTermsDialogContent, content).invoke() }
            }
        )

        // Set as soon as the dialog is shown, before either button is pressed.
        termsShown = true
    }
}

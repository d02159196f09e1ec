package com.soldavo.android.ui.comic

import com.soldavo.android.bean.WebContent

internal suspend fun ComicBookControllerImpl.showTermsDialogContent(content: WebContent) {
    (callback as ComicBookPresenter?)?.apply {
        displayTermsDialogsUseCase.showTermsOfUseDialog(
            content,
            {
            },
            {
            }
        )

        // Set as soon as the dialog is requested, whichever button is pressed; a null callback
        // skips it.
        termsShown = true
    }
}

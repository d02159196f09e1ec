package com.soldavo.android.ui.comic

import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.AcceptTermsUseCase
import com.soldavo.android.util.launchUICoroutine

internal class DeclineTermsOfUseCoroutine(
    private val impl: ComicBookControllerImpl,
    private val termsDoc: WebContent?,
) {

    suspend operator fun invoke() {
        try {

            // Decline uses the same use case as accept and differs only in passing 1 instead of 0.
            // termsDoc may be null here.
            val acceptTermsUseCase = AcceptTermsUseCase(
                impl.termsOfUseRepository,
                termsDoc,
                1,
            )

            when (val result = acceptTermsUseCase()) {
                is TermsOfUseActivationStatusResult.Success -> {
                    // If the terms were already accepted, the account is not locked. Only a dialog
                    // is shown, and no decline event is sent.
                    if (result.alreadyAccepted()) {
                        impl.callback?.displayTermsDialogsUseCase?.showTermsAlreadyAcceptedDialog()
                    } else {
                        impl.businessAnalyticsService.onTermsOfUseDeclined()
                        launchUICoroutine { DeclineTermsOnSuccessAction(impl).invoke() }
                    }
                }
                else -> throw Exception()
            }
        } catch (e: Throwable) {

            launchUICoroutine { DeclineTermsOnErrorAction(impl).invoke() }
        }
    }
}

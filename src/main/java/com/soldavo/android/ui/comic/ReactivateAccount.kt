/*
 * Reactivates the user against a terms document through the repository, then reports success or
 * failure on a UI coroutine.
 */
package com.soldavo.android.ui.comic

import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.WebContent
import com.soldavo.android.util.launchUICoroutine

internal suspend fun ComicBookControllerImpl.reactivateAccount(termsDoc: WebContent) {
    try {
        val status = termsOfUseRepository.reactivateUser(termsDoc)
        if (status is TermsOfUseActivationStatusResult.Success) {
            launchUICoroutine { accountActivated() }
        } else {
            // A non-Success status goes to the same failure path below as a thrown error.
            throw Exception()
        }
    } catch (ignore: Throwable) {
        launchUICoroutine { accountActivationFailed() }
    }
}

/*
 * Waits two seconds, then asks the repository whether the user must be prompted with the terms. If
 * so, it stores the returned terms document on the controller. It then shows the intro dialog on
 * the main thread, passing along the saved kids mode preference.
 */
package com.soldavo.android.ui.comic

import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.service.Framework

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CheckTermsStatusCoroutine(
    private val impl: ComicBookControllerImpl,
) {
    suspend operator fun invoke() {
        // wait two seconds before checking the terms status
        delay(2000L)

        val result = impl.termsOfUseRepository.isTermsOfUsePromptRequired()
        if (result.isPromptRequired()) {

            impl.termsDoc = (result as TermsStatusResult.Success).toWebContent()
            val isKidsModeEnabled = Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")

            // The dialog runs in a fresh main-thread scope with its own job, so cancelling this
            // coroutine does not cancel it.
            CoroutineScope(Dispatchers.Main).launch { ShowTermsIntroAction(impl, isKidsModeEnabled).invoke() }
        }
    }
}

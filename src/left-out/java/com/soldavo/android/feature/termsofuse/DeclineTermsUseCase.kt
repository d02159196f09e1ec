/*
 * Asks the repository to record a decline of the held terms document and passes back the result
 * only when it is a Success. Every failure becomes a returned value, so callers branch on the
 * result and don't need to catch errors.
 */
package com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.WebContent
import kotlin.coroutines.cancellation.CancellationException

class DeclineTermsUseCase(
    private val termsOfUseRepository: TermsOfUseRepository,
    private val webContent: WebContent?
) {
    /**
     * This only throws on cancellation. A null webContent or any non-Success result becomes DefaultError.
     */
    suspend operator fun invoke(): TermsOfUseActivationStatusResult {
        return try {
            val body = checkNotNull(webContent)
            val result = termsOfUseRepository.declineTermsOfUse(body)
            (result as? TermsOfUseActivationStatusResult.Success) ?: throw Exception()
        } catch (e: CancellationException) {
            // Rethrown before the general catch so a cancelled coroutine stops instead of being
            // reported as DefaultError.
            throw e
        } catch (e: Throwable) {
            TermsOfUseActivationStatusResult.DefaultError
        }
    }
}

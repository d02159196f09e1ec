package com.soldavo.android.feature.termsofuse

import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.WebContent
import kotlinx.coroutines.withContext

/**
 * Use case for re-activating locked accounts.
 *
 * @param termsOfUseRepository repository responsible for activation operations.
 * @param termsDoc web content object given when the user accepted the terms.
 */
internal class ReactivateAccountUseCase(
    private val termsOfUseRepository: TermsOfUseRepository,
    private val termsDoc: WebContent?
) {
    /**
     * Re-activates the user account and returns the re-activation status.
     *
     * @return re-activation status response, which defaults to the default error status if any errors
     * occurred during this operation.
     */
    suspend operator fun invoke(): TermsOfUseActivationStatusResult {
        // Runs on the repository's IO dispatcher, whatever the caller's context.
        return withContext(termsOfUseRepository.ioDispatcher) {
            try {
                // A null termsDoc, a non-success result and any thrown error all become
                // DefaultError. Callers only ever get Success or DefaultError.
                termsOfUseRepository.reactivateUser(termsDoc ?: throw Exception())
                    as? TermsOfUseActivationStatusResult.Success ?: throw Exception()
            } catch (e: Throwable) { TermsOfUseActivationStatusResult.DefaultError }
        }
    }
}

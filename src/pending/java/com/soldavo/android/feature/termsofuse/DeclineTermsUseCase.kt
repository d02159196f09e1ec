package com.soldavo.android.feature.termsofuse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeclineTermsUseCase(
    private val apiRepository: ApiRepository,
    private val preferenceRepository: PreferenceRepository,
    private val callBack: CallBack,
) {
    interface CallBack {
        fun onUserDeclinedTerms()
        fun onTermsOfUseAlreadyAccepted()
        fun onError()
    }

    suspend operator fun invoke() {
        when (val result = apiRepository.declineTermsOfUse(accept = false)) {
            is ApiResult.Success -> {
                // The token is cleared before the callback, so the user is signed out first.
                preferenceRepository.clearToken()
                withContext(Dispatchers.Main) { callBack.onUserDeclinedTerms() }
            }

            is ApiResult.Failure -> {
                // Already-accepted terms get their own callback; every other failure goes to
                // onError.
                if (result.error.detailApiError?.apiError == ApiError.TERMS_OF_SERVICE_ALREADY_ACCEPTED) {
                    withContext(Dispatchers.Main) { callBack.onTermsOfUseAlreadyAccepted() }
                } else {
                    withContext(Dispatchers.Main) { callBack.onError() }
                }
            }
        }
    }
}

/*
 * Drives the terms-of-use screen through a StateFlow that moves from Idle to Loading and then to
 * ShowTerms or Error. loadTerms uses the current state to avoid starting a second fetch. On
 * success it records docId, resets the interaction state and reports the load to analytics. Thrown
 * exceptions and non-success results both end in Error, and a later loadTerms call retries from
 * there.
 */
package com.soldavo.android.feature.termsofuse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.service.FeatureFlagService
import com.soldavo.android.service.Framework
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import com.soldavo.android.bean.TermsResult
import com.soldavo.android.bean.WebContent

class TermsOfUseViewModel(
    private val termsOfUseRepository: TermsOfUseRepository
) : ViewModel() {

    /**
     * A StateFlow keeps the latest value, so a collector that subscribes after a rotation still
     * gets the current state.
     */
    internal val _uiState = MutableStateFlow<TermsOfUseUiState>(TermsOfUseUiState.Idle)
    val uiState = _uiState.asStateFlow()

    val _interactionState = MutableStateFlow(TermsOfUseInteractionState())
    val interactionState = _interactionState.asStateFlow()

    internal val businessAnalyticsService: BusinessAnalyticsService =
        Framework.instance.businessAnalyticsService
    private val featureFlagService: FeatureFlagService = Framework.instance.featureFlagService

    internal var docId: String = ""
    internal var isTermsAccepted = false

    fun loadTerms() {
        // Terms already on screen, loading or accepted are not fetched again. Idle and Error fall
        // through and start a new fetch.
        when (_uiState.value) {
            is TermsOfUseUiState.Loading,
            is TermsOfUseUiState.ShowTerms,
            is TermsOfUseUiState.Accepted -> {
                // terms already shown or accepted
            }

            else -> {
                // Loading is set before the coroutine starts, so a second loadTerms call made in
                // the meantime hits the guard above and returns.
                _uiState.value = TermsOfUseUiState.Loading
                viewModelScope.launch {
                    try {
                        val result = termsOfUseRepository.fetchTermsOfUse()

                        // If the analytics service is not BusinessAnalyticsServiceImpl, the cast
                        // throws and the catch below turns the load into Error.
                        if (result is TermsResult.Success) {
                            (businessAnalyticsService as BusinessAnalyticsServiceImpl).onTermsOfUseLoaded()

                            val webContent = WebContent(
                                result.content,
                                "",
                                result.docId.toString()
                            )
                            docId = result.docId.toString()
                            // Each newly shown document starts from a default interaction state.
                            _interactionState.value = TermsOfUseInteractionState()
                            _uiState.value = TermsOfUseUiState.ShowTerms(webContent)
                        } else {
                            _uiState.value = TermsOfUseUiState.Error
                        }
                    } catch (_: Throwable) {
                        _uiState.value = TermsOfUseUiState.Error
                    }
                }
            }
        }
    }
}

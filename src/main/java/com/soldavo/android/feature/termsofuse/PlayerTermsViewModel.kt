/*
 * Drives the terms dialogs that can stand before playback on the player screens.
 * onTermsOfUseRequired opens the intro. reviewTerms asks ReviewTermsForPlaybackUseCase whether the
 * terms must still be shown, and either moves to the main dialog or closes it and emits one event.
 * acceptTerms and confirmDecline finish the flow. Dialog state lives in _uiState and one-off
 * outcomes go through _events, and each path that closes a dialog sets None before the event goes
 * out.
 */
package com.soldavo.android.feature.termsofuse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.WebContent
import com.soldavo.android.service.Framework
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Terms flow of the player screens: intro, terms, decline confirmation. uiState says which dialog
 * shows; events tell the screen to play, report an error or open the account-locked screen.
 */
class PlayerTermsViewModel(
    private val termsOfUseRepository: TermsOfUseRepository = Framework.instance.termsRepository,
    private val businessAnalyticsService: BusinessAnalyticsService = Framework.instance.businessAnalyticsService,
) : ViewModel() {

    /**
     * Starts at None, so no dialog shows until onTermsOfUseRequired runs.
     */
    val _uiState = MutableStateFlow<PlayerTermsUiState>(PlayerTermsUiState.None)
    val uiState = _uiState.asStateFlow()

    /**
     * No replay and no buffer: emit waits until every current collector has taken the event, and
     * an event emitted while nothing collects is lost.
     */
    private val _events = MutableSharedFlow<PlayerTermsEvent>()
    val events = _events.asSharedFlow()

    private val reviewTermsForPlaybackUseCase = ReviewTermsForPlaybackUseCase(termsOfUseRepository, businessAnalyticsService)

    /**
     * The state carries the kids-mode flag, document and pending action so the screen can pass
     * them back to reviewTerms.
     */
    fun onTermsOfUseRequired(kidsModeEnabled: Boolean, termsDoc: WebContent, action: PlaybackAction) {
        _uiState.value = PlayerTermsUiState.IntroShowing(kidsModeEnabled, termsDoc, action)
    }

    /**
     * Only DisplayTermsForPlayback keeps a dialog open. Every other result sets None first, then
     * emits. Example: a locked account gives AccountLocked, the state becomes None, then
     * NavigateToAccountLocked is emitted.
     */
    fun reviewTerms(kidsModeEnabled: Boolean, termsDoc: WebContent, action: PlaybackAction) {
        viewModelScope.launch {
            val result = reviewTermsForPlaybackUseCase(kidsModeEnabled, termsDoc, -1L)
            if (result is TermsOfUseAction.DisplayTermsForPlayback) {
                _uiState.value = PlayerTermsUiState.MainShowing(result.termsDoc, action)
                return@launch
            }
            _uiState.value = PlayerTermsUiState.None
            // As shown, the use case returns only AccountLocked, DisplayTermsForPlayback, Failure
            // or AlreadyAccepted, so else matches no result it returns.
            when (result) {
                TermsOfUseAction.AlreadyAccepted -> _events.emit(PlayerTermsEvent.AlreadyAccepted(action))
                TermsOfUseAction.AccountLocked -> _events.emit(PlayerTermsEvent.NavigateToAccountLocked)
                is TermsOfUseAction.Failure -> _events.emit(PlayerTermsEvent.ShowError(result.dismissTerms))
                else -> Unit
            }
        }
    }

    /**
     * On failure the state is left as it is, so the terms dialog stays open and ShowError(false)
     * is emitted.
     */
    fun acceptTerms(termsDoc: WebContent, action: PlaybackAction) {
        viewModelScope.launch {
            // Accepting lets the playback that asked for the terms go ahead.
            if (termsOfUseRepository.acceptTermsOfUse(termsDoc) is TermsOfUseActivationStatusResult.Success) {
                (businessAnalyticsService as BusinessAnalyticsServiceImpl).onTermsOfUseAccepted()
                _uiState.value = PlayerTermsUiState.None
                _events.emit(PlayerTermsEvent.ExecutePlayback(action))
            } else {
                _events.emit(PlayerTermsEvent.ShowError(false))
            }
        }
    }

    /**
     * DeclineTermsUseCase reports through callbacks, and each one goes through publish.
     */
    fun confirmDecline(termsDoc: WebContent, action: PlaybackAction) {
        viewModelScope.launch {
            DeclineTermsUseCase(termsOfUseRepository, termsDoc, businessAnalyticsService, object : DeclineTermsUseCase.CallBack {
                override fun onUserDeclinedTerms() = publish(PlayerTermsEvent.NavigateToAccountLocked)

                override fun onTermsOfUseAlreadyAccepted() = publish(PlayerTermsEvent.AlreadyAccepted(action))

                override fun onError() = publish(PlayerTermsEvent.ShowError(true))
            }).invoke()
        }
    }

    /**
     * The callbacks are not suspend functions, so emit needs a new coroutine. The state is cleared
     * at once, but the event may arrive after the callback has returned.
     */
    private fun publish(event: PlayerTermsEvent) {
        _uiState.value = PlayerTermsUiState.None
        viewModelScope.launch { _events.emit(event) }
    }
}

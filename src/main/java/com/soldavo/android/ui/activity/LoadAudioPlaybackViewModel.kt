/*
 * Relays the terms steps of the audio loading screen through loadAudioFlow. reviewTermsOfUse emits
 * the review result as it is. acceptTermsAndPlayContent plays the content on success and emits
 * nothing, and emits Failure(true) on error. declineTermsOfUse maps each decline outcome to an
 * action.
 */
package com.soldavo.android.ui.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.AcceptTermsUseCase
import com.soldavo.android.feature.termsofuse.DeclineTermsUseCase
import com.soldavo.android.feature.termsofuse.ReviewTermsForPlaybackUseCase
import com.soldavo.android.feature.termsofuse.TermsOfUseAction
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Terms steps of the audio loading screen. Each outcome reaches the screen through loadAudioFlow;
 * accepted terms start the playback of the content at once.
 */
class LoadAudioPlaybackViewModel : ViewModel() {

    /**
     * Taken from Framework once and shared by all three steps.
     */
    private val termsOfUseRepository = Framework.instance.termsRepository
    private val businessAnalyticsService = Framework.instance.businessAnalyticsService
    private val reviewTermsForPlaybackUseCase =
        ReviewTermsForPlaybackUseCase(termsOfUseRepository, businessAnalyticsService)

    /**
     * No replay and no buffer, so an action emitted while the screen is not collecting is lost.
     */
    private val _loadAudioFlow = MutableSharedFlow<TermsOfUseAction>()
    val loadAudioFlow: SharedFlow<TermsOfUseAction> = _loadAudioFlow.asSharedFlow()

    /**
     * contentId goes through to DisplayTermsForPlayback. The use case turns any error except
     * cancellation into Failure(false), so each call emits one action.
     */
    fun reviewTermsOfUse(kidsModeEnabled: Boolean, termsDoc: WebContent, contentId: Long) {
        viewModelScope.launch {
            _loadAudioFlow.emit(reviewTermsForPlaybackUseCase(kidsModeEnabled, termsDoc, contentId))
        }
    }

    /**
     * On success playback starts directly and nothing is emitted. Only an error reaches the flow.
     */
    fun acceptTermsAndPlayContent(termsDoc: WebContent, playbackManager: PlaybackManager, contentId: Long) {
        viewModelScope.launch {
            BoundsRule(termsOfUseRepository, termsDoc, businessAnalyticsService, object : AcceptTermsUseCase.CallBack {
                override fun onSuccessfullyAccepted() {
                    playbackManager.playContentWithId(contentId)
                }

                override fun onError() {
                    publish(TermsOfUseAction.Failure(true))
                }
            }).invoke()
        }
    }

    /**
     * The three outcomes become Declined, AlreadyAccepted or Failure(true).
     */
    fun declineTermsOfUse(termsDoc: WebContent) {
        viewModelScope.launch {
            DeclineTermsUseCase(termsOfUseRepository, termsDoc, businessAnalyticsService, object : DeclineTermsUseCase.CallBack {
                override fun onUserDeclinedTerms() = publish(TermsOfUseAction.Declined)

                override fun onTermsOfUseAlreadyAccepted() = publish(TermsOfUseAction.AlreadyAccepted)

                override fun onError() = publish(TermsOfUseAction.Failure(true))
            }).invoke()
        }
    }

    /**
     * The callbacks are plain functions, so the suspending emit runs in a coroutine of its own.
     */
    private fun publish(action: TermsOfUseAction) {
        viewModelScope.launch { _loadAudioFlow.emit(action) }
    }
}

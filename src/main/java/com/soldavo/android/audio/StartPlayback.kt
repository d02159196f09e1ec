/*
 * Starts the player and brings the surrounding service state in line: media session state,
 * noisy-audio receiver, handler callbacks, sleep timer, notification, widget and last-played
 * state. When the terms-of-use prompt is required or the player fails to start, the service
 * terminates and returns early. The first successful start marks the service initialized and
 * broadcasts a playback-started intent; later starts instead start the playback session.
 */
package com.soldavo.android.audio

import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.soldavo.android.util.PlatformUtil

import com.soldavo.android.audio.exoplayer.ExoMediaPlayer
import com.soldavo.android.service.Framework

suspend fun AudioService.startPlayback() {
    val framework = Framework.instance
    // Playback is stopped when the terms of use still have to be accepted
    if (framework.featureFlagService.isTermsPromptEnabled() && framework.isNetworkAvailable() && !PlatformUtil.isTVPlatform()) {
        if (Framework.instance.termsRepository.isTermsOfUsePromptRequired().isPromptRequired()) {
            this.terminate()
            return
        }
    }
    try {
        (this.mediaPlayer as ExoMediaPlayer).exoPlayer.setPlayWhenReady(true)
        (this.mediaSessionManager as MediaSessionManagerImpl).updateState(this.getCurrentPlaybackStateData(this.getImmediatePlayerPosition()))
    } catch (th: Throwable) {
        // A failed player start terminates, and the steps below are skipped.
        this.terminate()
        return
    }
    try {
        // A failed registration is ignored so playback still proceeds.
        ContextCompat.registerReceiver(this, this.becomingNoisyBroadcastReceiver, IntentFilter("android.media.AUDIO_BECOMING_NOISY"), 2)
    } catch (th2: Throwable) {
    }
    this.postHandlerCallbacks()
    (this.mediaSessionManager as MediaSessionManagerImpl).updateState(this.getCurrentPlaybackStateData(this.getImmediatePlayerPosition()))
    this.sleepTimer.onPlaybackResumed()
    this.updateNotification()
    if (this.initialized) {
        try {
            this.playbackSession.start(this.playbackSessionCallback)
        } catch (th3: Throwable) {
        }
    } else {
        this.initialized = true
        this.sendBroadcast(Intent("AudioService:ACTION_PLAYBACK_STARTED"))
        (this.mediaSessionManager as MediaSessionManagerImpl).updateState(this.getCurrentPlaybackStateData())
    }
    this.sendWidgetUpdate()
    this.updateLastPlayedState(LastPlayedState.PLAYING)
}

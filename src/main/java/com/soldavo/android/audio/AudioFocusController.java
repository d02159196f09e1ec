/*
 * Requests and abandons audio focus for playback, with an AudioFocusChangeHandler as the focus
 * listener. Below API 26 it uses the stream-based AudioManager calls, and from API 26 it uses an
 * AudioFocusRequest. The request built in acquireFocus is kept in audioFocusRequest because
 * abandonFocus on API 26 and above passes that same object back, so acquireFocus is expected to
 * run first.
 */
package com.soldavo.android.audio;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.soldavo.android.app.App;

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

public final class AudioFocusController {
    public AudioFocusRequest audioFocusRequest;
    public final AudioManager audioManager;
    public final AudioFocusChangeHandler listener;

    public AudioFocusController(AudioFocusChangeHandler audioFocusChangeHandler) {
        FrameworkServiceFactory.getInstance().getClass();
        // "audio" is the AUDIO_SERVICE name, looked up through the application-wide App instance.
        this.audioManager = (AudioManager) App.getInstance().getSystemService("audio");
        this.listener = audioFocusChangeHandler;
    }

    public final void abandonFocus() {
        try {
            int i = Build.VERSION.SDK_INT;
            AudioManager audioManager = this.audioManager;
            AudioFocusChangeHandler audioFocusChangeHandler = this.listener;
            if (i < 26) {
                audioManager.abandonAudioFocus(audioFocusChangeHandler);
                return;
            }
            // Passes the request stored by the latest acquireFocus. Any exception from either
            // branch is swallowed below.
            audioManager.abandonAudioFocusRequest(this.audioFocusRequest);
        } catch (Throwable th) {
            // Failures while abandoning focus are ignored
        }
    }

    public final boolean acquireFocus() {
        int i = Build.VERSION.SDK_INT;
        AudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            AudioFocusChangeHandler audioFocusChangeHandler = this.listener;
            if (audioFocusChangeHandler != null) {
                int requestAudioFocus;
                if (i < 26) {
                    // Stream 3 is STREAM_MUSIC and 1 is AUDIOFOCUS_GAIN, a request for lasting
                    // focus.
                    requestAudioFocus = audioManager.requestAudioFocus(audioFocusChangeHandler, 3, 1);
                } else {
                    // Replaced on every call. Content type 3 is CONTENT_TYPE_MOVIE, usage 1 is
                    // USAGE_MEDIA and legacy stream 3 is STREAM_MUSIC.
                    this.audioFocusRequest = new AudioFocusRequest.Builder(1)
                            .setOnAudioFocusChangeListener(audioFocusChangeHandler)
                            .setAudioAttributes(new AudioAttributes.Builder().setContentType(3).setLegacyStreamType(3)
                            .setUsage(1).build())
                            .build();
                    requestAudioFocus = audioManager.requestAudioFocus(this.audioFocusRequest);
                }
                // 1 is AUDIOFOCUS_REQUEST_GRANTED, so any other result, such as failed or delayed,
                // returns false.
                return requestAudioFocus == 1;
            }
        }
        // Reached when there is no audio service or no handler, and no request is made.
        return false;
    }
}

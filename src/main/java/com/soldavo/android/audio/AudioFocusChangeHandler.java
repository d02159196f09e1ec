/*
 * Turns Android audio focus change codes into calls on a listener. It remembers the previous code,
 * so a gain after a transient can-duck loss is reported as the end of focus sharing, not as a full
 * gain. Code 1 (gain) maps to gain or stop-sharing. Codes -1 and -2 (loss and transient loss) map
 * to loss, and -3 maps to start-sharing.
 */
package com.soldavo.android.audio;

import android.media.AudioManager;

public final class AudioFocusChangeHandler implements AudioManager.OnAudioFocusChangeListener {
    public final OnAudioFocusChangedListener listener;
    /**
     * Starts at -1 rather than -3, so the first gain ever received is reported as
     * onAudioFocusGain.
     */
    public int previousAudioFocusState = -1;

    public AudioFocusChangeHandler(OnAudioFocusChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        OnAudioFocusChangedListener onAudioFocusChangedListener = this.listener;
        if (onAudioFocusChangedListener != null) {
            if (focusChange == 1) {
                // Regaining focus after ducking ends the sharing instead of a full gain
                if (this.previousAudioFocusState == -3) {
                    onAudioFocusChangedListener.onStopAudioFocusSharing();
                } else {
                    onAudioFocusChangedListener.onAudioFocusGain();
                }
            } else if (focusChange == -2 || focusChange == -1) {
                onAudioFocusChangedListener.onAudioFocusLoss();
            } else if (focusChange == -3) {
                onAudioFocusChangedListener.onStartAudioFocusSharing();
            }
        }
        // Stored even when the listener is null or the code is not handled, so the next gain is
        // compared with the latest code. For example, -3 then 1 gives stop-sharing, but -3, -2, 1
        // gives a full gain.
        this.previousAudioFocusState = focusChange;
    }

    public interface OnAudioFocusChangedListener {
        void onAudioFocusGain();

        void onAudioFocusLoss();

        void onStartAudioFocusSharing();

        void onStopAudioFocusSharing();
    }
}

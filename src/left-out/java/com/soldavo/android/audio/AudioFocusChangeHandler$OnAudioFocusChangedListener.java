/*
 * Four callbacks that report audio focus being gained or lost, and focus sharing starting or
 * stopping.
 */
package com.soldavo.android.audio;

public interface AudioFocusChangeHandler$OnAudioFocusChangedListener {
    void onAudioFocusGain();

    void onAudioFocusLoss();

    void onStartAudioFocusSharing();

    void onStopAudioFocusSharing();
}

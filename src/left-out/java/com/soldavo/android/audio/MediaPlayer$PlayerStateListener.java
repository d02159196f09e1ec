/*
 * Callbacks for a player's prepared, completed, seeked and error events, where onError receives a
 * string.
 */
package com.soldavo.android.audio;

public interface MediaPlayer$PlayerStateListener {
    void onComplete();

    void onError(String str);

    void onPrepared();

    void onSeeked();
}

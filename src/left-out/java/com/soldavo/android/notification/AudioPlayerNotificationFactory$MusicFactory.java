/*
 * Holds the settings that AudioPlayerNotificationFactory reads when it builds a notification: a
 * layout type, either a media session token or an AudioType, and the application instance from
 * App.instance. The token constructor stores whatever type it is given, while the AudioType
 * constructor always sets type 2.
 */
package com.soldavo.android.notification;

import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.os.BundleKt;

import com.soldavo.android.app.App;
import com.soldavo.android.audio.AudioType;

public final class AudioPlayerNotificationFactory$MusicFactory implements AudioPlayerNotificationFactory$Factory {

    // Notification layout: 0 = music, 1 = audiobook, 2 = generic play/pause only
    public final int type;
    /**
     * A MediaSessionCompat.Token for types 0 and 1, or an AudioType for type 2.
     */
    public final Object mediaSessionToken;
    public final App context;

    /**
     * The type is stored unchecked; createNotificationWithBitmap treats any value other than 0 and
     * 1 as the single-control layout.
     */
    public AudioPlayerNotificationFactory$MusicFactory(MediaSessionCompat.Token mediaSessionToken, int type) {
        this.type = type;
        this.mediaSessionToken = mediaSessionToken;
        BundleKt.getInstance().getClass();
        this.context = App.instance;
    }

    public AudioPlayerNotificationFactory$MusicFactory(AudioType audioType) {
        this.type = 2;
        this.mediaSessionToken = audioType;
        BundleKt.getInstance().getClass();
        this.context = App.instance;
    }
}

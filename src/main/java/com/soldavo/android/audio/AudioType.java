/*
 * Two kinds of audio content: music and audiobooks.
 */
package com.soldavo.android.audio;

public enum AudioType {
    MUSIC,
    AUDIOBOOK
}

package com.soldavo.android.audio;

import com.soldavo.android.bean.KindName;

/**
 * One entry of the audio service's playlist, filled by PlaylistFactory: a whole audiobook, or one
 * track of a music title (tracks share the content id and differ by subId).
 */
public final class PlaylistItem {
    public Long id;
    public Long subId;
    public long kindId;
    public KindName kindName;
    public String downloadedManifestUrl;
    public String artist;
    public Long circId;
    public Long patronId;
    public String mediaKey;
    public String coverArt;
    public String title;
    public String album;
    public int duration;
    public boolean downloaded;
    public AudioType audioType;

    public Long getCircId() {
        return circId;
    }

    public Long getSubId() {
        return subId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}

/*
 * Mutable playback position whose boxed fields start null; toString prints each field separated by
 * semicolons, writing null fields as "null".
 */
package com.soldavo.android.bean;

public final class PlaybackPosition {
    public Long patronId;
    public Long contentId;
    public Integer seconds;
    public String cfi;
    public Long timestamp;
    public Integer percentComplete;

    @Override
    public final String toString() {
        return "PlaybackPosition (patronId=" + patronId + ";contentId=" + contentId + ";seconds=" + seconds + ";cfi=" + cfi + ";timeStamp=" + timestamp + ";percentComplete=" + percentComplete + ")";
    }
}

/*
 * Commands that a media session can pass on to playback: play, pause and stop; previous and next
 * track; fixed forward and back skips of 15 seconds, 30 seconds and 5 minutes; seeks to a
 * position; and selecting a playlist item. It also covers playback speed, repeat and shuffle
 * modes, basic and end-of-chapter sleep timers, bookmarks, playing a title from a search query or
 * an id, and resuming the last played title with a ResumeAction.
 */
package com.soldavo.android.audio;

import com.soldavo.android.bean.RepeatMode;
import com.soldavo.android.bean.ShuffleMode;

public interface MediaSessionManager$Callback {
    void addBookmark();

    void disableSleepTimer();

    void enableBasicSleepTimer(String str, int i);

    void enableEndOfChapterSleepTimer(String str, int i, int i2);

    void fastForward15Seconds();

    void fastForward30Seconds();

    void fastForward5Minutes();

    void nextTrack();

    void pause(boolean z);

    void play();

    void playTitleFromSearchQuery(String str);

    void playTitleWithIdAndPlaylistIndex(String str, int i);

    void previousTrack();

    void resumeLastPlayed(ResumeAction resumeAction);

    void rewind15Seconds();

    void rewind30Seconds();

    void rewind5Minutes();

    void seekTo(long j);

    void selectPlaylistItem(int i);

    void setPlaybackSpeed(float f);

    void setRepeatMode(RepeatMode repeatMode);

    void setShuffleMode(ShuffleMode shuffleMode);

    void stopPlayback();
}

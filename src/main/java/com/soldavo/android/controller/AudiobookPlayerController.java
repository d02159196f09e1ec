/*
 * Sets out the contract between an audiobook player screen and its controller. The screen calls
 * commands for playback, fifteen-second skips, chapter moves, seeking, bookmarks, the sleep timer
 * and playback speed. Controller is parameterized with this interface's Callback, which ties each
 * controller to a listener of that type. Every command returns void, so results such as timing
 * updates, bookmark lists, chapter lists, speed and sleep settings and terms-of-use prompts reach
 * the screen only as Callback calls.
 */
package com.soldavo.android.controller;

import com.soldavo.android.audio.AudiobookBookmark;
import com.soldavo.android.audio.AudiobookBookmarkListItem;
import com.soldavo.android.audio.AudiobookBookmarkSortType;
import com.soldavo.android.audio.PlaybackSpeedConfig;
import com.soldavo.android.audio.SleepTimerConfig;
import com.soldavo.android.audio.SleepTimerOption;
import com.soldavo.android.bean.AudioMetaData;
import com.soldavo.android.bean.AudiobookChapter;
import com.soldavo.android.bean.PlaybackData;
import com.soldavo.android.bean.WebContent;

import java.util.List;

import com.soldavo.android.feature.termsofuse.ABPlaybackAction;

public interface AudiobookPlayerController extends Controller<AudiobookPlayerController.Callback> {

    /**
     * onTermsOfUseRequired passes an ABPlaybackAction back to the screen, and this method accepts
     * the same type.
     */
    void doPlaybackAction(ABPlaybackAction abPlaybackAction);
    void rewindFifteenSeconds();
    void fastForwardFifteenSeconds();
    void previousChapter();
    void nextChapter();
    void togglePlay();
    void seek(int time);
    void setCarModeEnabled(boolean carModeEnabled);
    void setChapterModeEnabled(boolean chapterModeEnabled);
    void onPageLoad();
    void sortBookmarks(AudiobookBookmarkSortType sortType);
    void removeBookmark(AudiobookBookmarkListItem audiobookBookmarkListItem);
    void onBookmarkAdded(AudiobookBookmark audiobookBookmark);
    void updateBookmark(AudiobookBookmarkListItem audiobookBookmarkListItem);
    void addBookmarkAtCurrentPosition();
    void startPlaybackAt(AudiobookChapter nextChapter);
    void setSleepTimer(SleepTimerOption sleepTimerOption);
    /**
     * displayHint is passed along with the new speed. Speed settings reach the screen through
     * onPlaybackSpeedConfig.
     */
    void setPlaybackSpeed(float floatValue, boolean displayHint);
    /**
     * Unlike seek, this method's parameter name gives its unit as seconds.
     */
    void updateCurrentChapterForPlayback(int positionInSeconds);

    interface Callback {

        void onSleepTimerConfig(SleepTimerConfig sleepTimerConfig);
        void onCurrentItemChanged(AudioMetaData audioMetaData);
        void onPlaybackStateChanged(boolean playing);
        void onError(String error);
        void onPlaybackTimingUpdated(PlaybackData audioPlaybackProgress);
        void onContentNotFound();
        void onTermsOfUseRequired(boolean tosWebContent, WebContent someWebContent, ABPlaybackAction someABPlaybackAction);
        void onChapterMode(boolean enabled);
        void onCarModeEnabled();
        void onSwitchToMusicPlayer();
        void onPlaybackFinished(String playbackId);
        void onBackgroundRestriction();
        void onMultipleDevices(String metaDataHead);
        void onBookmarkListItems(List<AudiobookBookmarkListItem> audiobookBookmarkListItems, boolean shouldUpdateListView, AudiobookBookmarkSortType sortType);
        /**
         * Unlike onBookmarkListItems, this callback carries isFirstBookmark in place of the
         * list-view update flag, along with the sort type.
         */
        void onBookmarkAdded(List<AudiobookBookmarkListItem> audiobookBookmarkListItems, boolean isFirstBookmark, AudiobookBookmarkSortType sortType);
        void onPlaybackSpeedConfig(PlaybackSpeedConfig playbackSpeedConfig);
        void onChaptersListItemSelected(AudiobookChapter nextChapter);
        void onChaptersListUpdated(List<AudiobookChapter> chapters);
    }
}

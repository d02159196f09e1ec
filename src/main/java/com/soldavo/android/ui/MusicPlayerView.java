/*
 * Declares only the nested Callback, through which the music player view passes user actions on to
 * whoever implements it.
 */
package com.soldavo.android.ui;

import android.content.DialogInterface;

import com.soldavo.android.bean.RepeatMode;
import com.soldavo.android.bean.ShuffleMode;

/**
 * The music player screen's view contract.
 */
public interface MusicPlayerView {

    interface Callback {
        void onPlayPauseClicked();

        void onPlaylistToggled(boolean showPlaylist);

        /**
         * The clicked variants also carry a listener for dismissing the mode dialog; the updated
         * variants carry only the chosen mode.
         */
        void onRepeatModeClicked(RepeatMode repeatMode, DialogInterface.OnClickListener dismissDialogOnClickListener);

        void onRepeatModeUpdated(RepeatMode repeatMode);

        void onShuffleModeClicked(ShuffleMode shuffleMode, DialogInterface.OnClickListener dismissDialogOnClickListener);

        void onShuffleModeUpdated(ShuffleMode shuffleMode);

        void onTrackClicked(int position);
    }
}

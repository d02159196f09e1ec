/*
 * Sets up the leanback transport controls for the audio player, with two layouts chosen by the
 * KindName given at construction. Audiobooks get rewind and 30-second skip buttons around the base
 * play controls, plus speed and sleep-timer buttons. Any other kind gets previous and next
 * buttons, plus repeat and shuffle. The audiobook, repeat and shuffle actions are created once in
 * the constructor and reused, and their shown state is read again from the adapter each time the
 * secondary row is built.
 */
package com.soldavo.android.ui.leanback.glue;

import android.support.v4.media.session.MediaControllerCompat;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import com.soldavo.android.bean.AlarmMode;
import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.RepeatMode;
import com.soldavo.android.bean.ShuffleMode;

public final class AudioPlayerTransportationControlGlue extends PlaybackTransportControlGlue {

    /**
     * Also handed to the superclass as the player adapter; it is kept here for its sleep timer and
     * media controller.
     */
    public final AudioPlayerMediaSessionAdapter adapter;
    public final KindName kindName;

    public final PlaybackControlsRow.RepeatAction repeatAction;
    public final PlaybackControlsRow.ShuffleAction shuffleAction;
    public final AudioPlayerTransportationControlGlue$FastForward30Action fastForward30Action;
    public final PlaybackControlsRow.FastForwardAction fastForwardAction;
    public final AudioPlayerTransportationControlGlue$Rewind30Action rewind30Action;
    public final PlaybackControlsRow.RewindAction rewindAction;
    public final AudioPlayerTransportationControlGlue$SleepTimerAction sleepTimerAction;
    public final AudioPlayerTransportationControlGlue$PlaybackSpeedAction playbackSpeedAction;

    public AudioPlayerTransportationControlGlue(FragmentActivity activity, KindName kindName,
            AudioPlayerMediaSessionAdapter adapter) {
        super(activity, adapter);

        this.kindName = kindName;
        this.adapter = adapter;

        this.repeatAction = new PlaybackControlsRow.RepeatAction(activity);
        this.shuffleAction = new PlaybackControlsRow.ShuffleAction(activity);
        this.fastForward30Action = new AudioPlayerTransportationControlGlue$FastForward30Action(activity);
        this.fastForwardAction = new PlaybackControlsRow.FastForwardAction(activity);
        this.rewind30Action = new AudioPlayerTransportationControlGlue$Rewind30Action(activity);
        this.rewindAction = new PlaybackControlsRow.RewindAction(activity);
        this.sleepTimerAction = new AudioPlayerTransportationControlGlue$SleepTimerAction(activity);
        this.playbackSpeedAction = new AudioPlayerTransportationControlGlue$PlaybackSpeedAction(activity);

        // Each multi-state action starts in its first state; onCreateSecondaryActions later sets
        // it from the player's current state.
        repeatAction.setIndex(0);
        shuffleAction.setIndex(0);
        sleepTimerAction.setIndex(0);

        setSeekEnabled(true);
    }

    @Override
    public final void onCreatePrimaryActions(ArrayObjectAdapter adapter) {
        // The base call sits in the middle so its play/pause action lands between the rewind and
        // forward buttons.
        if (kindName == KindName.AUDIOBOOK) {
            adapter.add(rewindAction);
            adapter.add(rewind30Action);
            super.onCreatePrimaryActions(adapter);
            adapter.add(fastForward30Action);
            adapter.add(fastForwardAction);
        } else {
            // Previous and next actions are created again on each call, unlike the actions kept in
            // fields.
            adapter.add(new PlaybackControlsRow.SkipPreviousAction(getContext()));
            super.onCreatePrimaryActions(adapter);
            adapter.add(new PlaybackControlsRow.SkipNextAction(getContext()));
        }
    }

    @Override
    public final void onCreateSecondaryActions(ArrayObjectAdapter adapter) {
        if (kindName == KindName.AUDIOBOOK) {
            adapter.add(playbackSpeedAction);
            // The sleep timer shows index 1 for any mode other than NONE, and index 0 otherwise.
            sleepTimerAction.setIndex(this.adapter.getSleepTimer() != AlarmMode.NONE ? 1 : 0);
            adapter.add(sleepTimerAction);
        } else {
            MediaControllerCompat controller = this.adapter.getMediaController();

            // Stays OFF if the controller reports any code but 1 or 2, or if it throws, for
            // instance when the controller is null.
            RepeatMode repeatMode = RepeatMode.OFF;
            try {
                int mode = controller.getRepeatMode();
                if (mode == 1) {
                    repeatMode = RepeatMode.ONE;
                } else if (mode == 2) {
                    repeatMode = RepeatMode.ALL;
                }
            } catch (Throwable ignored) {
            }
            // Repeat action index: 0 = off, 1 = all, 2 = one
            int repeatIndex;
            // For example, controller code 1 gives ONE and index 2, and code 2 gives ALL and index
            // 1.
            switch (repeatMode) {
                case ONE:
                    repeatIndex = 2;
                    break;
                case ALL:
                    repeatIndex = 1;
                    break;
                default:
                    repeatIndex = 0;
                    break;
            }
            repeatAction.setIndex(repeatIndex);
            adapter.add(repeatAction);

            // Uses the same fallback as repeat: codes 1 and 2 become ALBUM and ALL_ALBUMS, and any
            // other code or error leaves OFF.
            ShuffleMode shuffleMode = ShuffleMode.OFF;
            try {
                int mode = controller.getShuffleMode();
                if (mode == 1) {
                    shuffleMode = ShuffleMode.ALBUM;
                } else if (mode == 2) {
                    shuffleMode = ShuffleMode.ALL_ALBUMS;
                }
            } catch (Throwable ignored) {
            }
            int shuffleIndex;
            // The shuffle action shows only on or off, so both shuffle kinds become index 1.
            switch (shuffleMode) {
                case ALBUM:
                case ALL_ALBUMS:
                    shuffleIndex = 1;
                    break;
                default:
                    shuffleIndex = 0;
                    break;
            }
            shuffleAction.setIndex(shuffleIndex);
            adapter.add(shuffleAction);
        }
    }
}

/*
 * Runs a Leanback transport-controls row over an ExoPlayerAdapter and builds repeat, thumbs,
 * picture-in-picture and closed-caption actions. Clicks on those five actions bypass the base glue
 * and go to dispatchAction, which either calls into the activity or adapter or steps a
 * MultiAction's index and redraws it. Caption events arrive from the adapter through the listener
 * interface and add or update the caption button. When playback completes, the hosting activity is
 * closed.
 */
package com.soldavo.android.video.leanback;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import com.soldavo.android.dash.DashPlaybackData;

import com.soldavo.android.dao.VideoPrefsDao;
import com.soldavo.android.ui.leanback.action.ClosedCaptionEventsListener;

public class VideoMediaPlayerGlue extends PlaybackTransportControlGlue implements ClosedCaptionEventsListener {

    private DashPlaybackData data;
    private PlaybackControlsRow.RepeatAction repeatAction;
    private PlaybackControlsRow.ClosedCaptioningAction closedCaptioningAction;
    private PlaybackControlsRow.PictureInPictureAction pictureInPictureAction;
    private PlaybackControlsRow.ThumbsUpAction thumbsUpAction;
    private PlaybackControlsRow.ThumbsDownAction thumbsDownAction;

    /**
     * Creates each custom action once so that the identity checks in shouldDispatchAction match
     * them. None of them is placed in a row here, and the glue subscribes itself to the adapter's
     * caption events.
     */
    public VideoMediaPlayerGlue(Activity context, ExoPlayerAdapter impl, DashPlaybackData data) {
        super(context, impl);
        this.data = data;

        // uses the theme's highlight color for the selected icon
        closedCaptioningAction = new PlaybackControlsRow.ClosedCaptioningAction(context);

        thumbsUpAction = new PlaybackControlsRow.ThumbsUpAction(context);
        // Index 1 on a ThumbsAction is its outline state rather than the solid one.
        thumbsUpAction.setIndex(1);

        thumbsDownAction = new PlaybackControlsRow.ThumbsDownAction(context);
        thumbsDownAction.setIndex(1);

        repeatAction = new PlaybackControlsRow.RepeatAction(context);

        pictureInPictureAction = new PlaybackControlsRow.PictureInPictureAction(context);

        // receive caption availability and toggle events
        impl.registerCaptionsListener(this);
    }

    /**
     * The repeat index always changes, but the row is only refreshed once a controls row and
     * primary adapter exist.
     */
    public void setMode(int mode) {
        repeatAction.setIndex(mode);
        if (getPrimaryActionsAdapter() == null) {
            return;
        }
        notifyActionChanged(repeatAction);
    }

    /**
     * Picture-in-picture and captions call out to the activity or adapter. Every other action
     * advances its MultiAction index, which wraps around, for example repeat 0 to 1, and then
     * redraws it.
     */
    private void dispatchAction(Action action) {
        if (action == pictureInPictureAction) {
            ((Activity) getContext()).enterPictureInPictureMode();
        } else if (action == closedCaptioningAction) {
            ((ExoPlayerAdapter) getPlayerAdapter()).displayCaptionSelection();
        } else {
            Toast.makeText(getContext(), action.toString(), Toast.LENGTH_SHORT).show();
            // The cast holds because only repeat and the two thumbs actions, all MultiActions, can
            // reach this branch.
            PlaybackControlsRow.MultiAction multiAction = (PlaybackControlsRow.MultiAction) action;
            multiAction.nextIndex();
            // Notify adapter
            notifyActionChanged(multiAction);
        }
    }

    /**
     * Looks for the action in the primary adapter first and then the secondary one, and notifies a
     * one-item change so the icon redraws. If neither adapter holds it, nothing happens.
     */
    private void notifyActionChanged(PlaybackControlsRow.MultiAction action) {
        int index;
        index = getPrimaryActionsAdapter() != null ? getPrimaryActionsAdapter().indexOf(action) : -1;
        if (index >= 0) {
            getPrimaryActionsAdapter().notifyArrayItemRangeChanged(index, 1);
        } else {
            if (getSecondaryActionsAdapter() != null) {
                index = getSecondaryActionsAdapter().indexOf(action);
                if (index >= 0) {
                    getSecondaryActionsAdapter().notifyArrayItemRangeChanged(index, 1);
                }
            }
        }
    }

    @Override
    public void onPlayCompleted() {
        // Lets the base glue run its completion handling before the screen is closed.
        super.onPlayCompleted();
        ((Activity) getContext()).finish();
    }

    /**
     * Compares by identity against the instances built in the constructor.
     */
    private boolean shouldDispatchAction(Action action) {
        return action == repeatAction
                || action == thumbsUpAction
                || action == thumbsDownAction
                || action == pictureInPictureAction
                || action == closedCaptioningAction;
    }

    @Override
    public void onActionClicked(Action action) {
        if (shouldDispatchAction(action)) {
            dispatchAction(action);
        } else {
            super.onActionClicked(action);
        }
    }

    private ArrayObjectAdapter getPrimaryActionsAdapter() {
        return getControlsRow() == null ? null : (ArrayObjectAdapter) getControlsRow().getPrimaryActionsAdapter();
    }

    private ArrayObjectAdapter getSecondaryActionsAdapter() {
        return getControlsRow() == null ? null : (ArrayObjectAdapter) getControlsRow().getSecondaryActionsAdapter();
    }

    @Override
    public void onCaptionsAvailable() {
        // Repeated availability events add the button only once. A controls row must already exist
        // here, because the adapter is used without a null check.
        if (getPrimaryActionsAdapter().indexOf(closedCaptioningAction) > -1) {
            return;
        }

        // The saved preference defaults to off, so the button starts at index 1 (on) only if
        // captions were previously enabled.
        boolean closedCaptionsEnabled = ((SharedPreferences) new VideoPrefsDao().getLevel()).getBoolean("CLOSED_CAP_ENABLED", false);
        if (closedCaptionsEnabled) {
            closedCaptioningAction.setIndex(1);
        }

        // Appending places the caption button after the existing primary actions.
        getPrimaryActionsAdapter().add(closedCaptioningAction);
    }

    @Override
    public void onCaptionsToggled(boolean enabled) {
        // Index 1 means on and 0 means off, mirroring the toggle. Notifying redraws the button in
        // whichever adapter holds it.
        closedCaptioningAction.setIndex(enabled ? 1 : 0);
        notifyActionChanged(closedCaptioningAction);
    }
}

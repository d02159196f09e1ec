/*
 * Handles keys during leanback video playback, keeping the controls overlay's auto-hide on after
 * D-pad use and turning play/pause into a center press for the activity. For a D-pad down press,
 * ACTION_DOWN records state in shouldHideControlsNow that the matching ACTION_UP then reads, so
 * the two events must reach the same instance in that order. Every path returns false, so no key
 * is consumed and normal key handling still runs.
 */
package com.soldavo.android.ui.listener.leanback;

import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.ComponentActivity;

import com.soldavo.android.R;
import com.soldavo.android.ui.fragment.leanback.LeanbackVideoPlayerFragment;

public class TVVideoKeyListener implements View.OnKeyListener {

    public final LeanbackVideoPlayerFragment videoPlayerFragment;
    /**
     * Whether the progress view had focus when D-pad down was pressed with the overlay showing; it
     * is read when that key is released.
     */
    public boolean shouldHideControlsNow;

    public TVVideoKeyListener(LeanbackVideoPlayerFragment videoPlayerFragment) {
        this.videoPlayerFragment = videoPlayerFragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Without a fragment there is nothing to adjust, so keys pass through untouched.
        if (videoPlayerFragment == null) {
            return false;
        }

        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (!videoPlayerFragment.isControlsOverlayVisible()) {
                    // With the overlay hidden, the press only sets the fragment's
                    // shouldSkipATickle flag.
                    videoPlayerFragment.shouldSkipATickle = true;
                } else {
                    boolean val;
                    // Focus is sampled at press time; if getView() returns null or the progress
                    // view is not found, the exception is caught and counts as not focused.
                    try {
                        val = videoPlayerFragment.getView().getRootView().findViewById(R.id.playback_progress).hasFocus();
                    } catch (Throwable t) {
                        val = false;
                    }
                    shouldHideControlsNow = val;
                }
            }
        } else if (KeyEvent.ACTION_UP == keyEvent.getAction()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    // Turn auto-hide off (if on) and back on for the controls overlay
                    if (videoPlayerFragment.isControlsOverlayAutoHideEnabled()) {
                        videoPlayerFragment.setControlsOverlayAutoHideEnabled(false);
                    }
                    videoPlayerFragment.setControlsOverlayAutoHideEnabled(true);
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Overlay hidden on release: nothing to do.
                    if (!videoPlayerFragment.isControlsOverlayVisible()) {
                        return false;
                    }

                    // The progress view was focused at press time, so the overlay is hidden with
                    // animation and auto-hide is left as it is.
                    if (shouldHideControlsNow) {
                        videoPlayerFragment.hideControlsOverlay(true);
                        return false;
                    }

                    // Same off-then-on toggle as the center and up keys, leaving auto-hide
                    // enabled.
                    if (videoPlayerFragment.isControlsOverlayAutoHideEnabled()) {
                        videoPlayerFragment.setControlsOverlayAutoHideEnabled(false);
                    }
                    videoPlayerFragment.setControlsOverlayAutoHideEnabled(true);
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Turn auto-hide off (if on) and back on for the controls overlay
                    if (videoPlayerFragment.isControlsOverlayAutoHideEnabled()) {
                        videoPlayerFragment.setControlsOverlayAutoHideEnabled(false);
                    }
                    videoPlayerFragment.setControlsOverlayAutoHideEnabled(true);
                    break;
                }

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Re-dispatch the key as a KEYCODE_DPAD_CENTER event to the activity
                    KeyEvent keyEventDpadCenter = new KeyEvent(keyEvent.getDownTime(), keyEvent.getEventTime(), keyEvent.getAction(), KeyEvent.KEYCODE_DPAD_CENTER,
                            keyEvent.getRepeatCount(), keyEvent.getMetaState(), keyEvent.getDeviceId(), keyEvent.getScanCode(), keyEvent.getFlags(), keyEvent.getSource());
                    ComponentActivity activity = videoPlayerFragment.getActivity();
                    // A fragment not attached to an activity drops the event.
                    if (activity != null) {
                        activity.dispatchKeyEvent(keyEventDpadCenter);
                    }
                    return false;
            }
        }

        return false;
    }
}

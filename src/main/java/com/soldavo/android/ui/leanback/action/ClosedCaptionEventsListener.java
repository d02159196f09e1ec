/*
 * Declares two callbacks: captions becoming available, and captions toggled to a new state.
 */
package com.soldavo.android.ui.leanback.action;

public interface ClosedCaptionEventsListener {

    void onCaptionsAvailable();

    void onCaptionsToggled(boolean enabled);
}

/*
 * Declares one callback that receives a mini player action to handle.
 */
package com.soldavo.android.ui.miniplayer;

public interface MiniPlayer$Callback {
    void onMiniPlayerAction(MiniPlayerAction miniPlayerAction);
}

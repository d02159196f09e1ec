/*
 * Mini player contract that takes data updates and reports user actions through its nested
 * callback.
 */
package com.soldavo.android.ui.miniplayer;

public interface MiniPlayer {
    void setCallback(Callback callback);

    void update(MiniPlayerData miniPlayerData);

    interface Callback {
        void onMiniPlayerAction(MiniPlayerAction miniPlayerAction);
    }
}

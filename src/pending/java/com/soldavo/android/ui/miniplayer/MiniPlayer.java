package com.soldavo.android.ui.miniplayer;

public interface MiniPlayer {
    void setCallback(MiniPlayer$Callback miniPlayer$Callback);

    /**
     * Actions are reported back through the callback given to setCallback.
     */
    void update(MiniPlayerData miniPlayerData);
}

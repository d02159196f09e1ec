/*
 * Lets a host add or remove the mini player view and supply an anchor and context.
 */
package com.soldavo.android.ui.miniplayer;

import android.content.Context;
import android.view.View;

public interface MiniPlayerHost {
    void attachMiniPlayer(View view);

    void detachMiniPlayer(View view);

    View getAnchorView();

    Context getContext();
}

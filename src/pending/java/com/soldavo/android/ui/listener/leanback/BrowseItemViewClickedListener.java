package com.soldavo.android.ui.listener.leanback;

import com.facebook.shimmer.Shimmer;

/**
 * Passes the click actions through to the superclass unchanged.
 */
public final class BrowseItemViewClickedListener extends Shimmer.Builder {
    public BrowseItemViewClickedListener(ItemAction[] onItemClickActions) {
        super(onItemClickActions);
    }
}

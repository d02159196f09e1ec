/*
 * A click listener that passes its array of item actions unchanged to BaseItemViewClickedListener.
 */
package com.soldavo.android.ui.listener.leanback;


public final class BrowseItemViewClickedListener extends BaseItemViewClickedListener {
    public BrowseItemViewClickedListener(ItemAction[] onItemClickActions) {
        super(onItemClickActions);
    }
}

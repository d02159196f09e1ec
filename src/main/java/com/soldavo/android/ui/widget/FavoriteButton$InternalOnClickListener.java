/*
 * The click handler a FavoriteButton installs on itself.
 */
package com.soldavo.android.ui.widget;

import com.soldavo.android.ui.listener.NetworkAwareOnClickListener;

public final class FavoriteButton$InternalOnClickListener extends NetworkAwareOnClickListener {
    public final FavoriteButton favoriteButton;

    public FavoriteButton$InternalOnClickListener(FavoriteButton favoriteButton) {
        this.favoriteButton = favoriteButton;
    }

    @Override
    public final void handleClick() {
        // The flag is flipped before update and before the listener call, so both see the new
        // state. Without a listener set, the report is skipped.
        favoriteButton.favorited = !favoriteButton.favorited;
        favoriteButton.update();
        if (favoriteButton.favoriteListener != null) {
            favoriteButton.favoriteListener.updateFavorite(favoriteButton.favorited);
        }
    }
}
